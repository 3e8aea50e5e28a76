package com.briretor.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.briretor.utils.StringUtil;

/**
 * Asks the user to confirm an ad action that leads to a product.
 */
public class ProductAdDialog {

    public interface RewardAdCallback {
        void onRewardCompleted();
    }

    private AlertDialog dialog;

    /** productId and channel may be null when the page sent none. */
    public void show(Activity activity, String productId, String channel, final RewardAdCallback callback) {
        String message = StringUtil.isNotEmpty(productId) ? "即将前往商品 " + productId : "即将前往商品页面";
        dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onRewardCompleted();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }
}
