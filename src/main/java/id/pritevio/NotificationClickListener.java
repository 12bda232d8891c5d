package id.pritevio;

import android.content.Intent;
import android.view.View;

import id.pritevio.data.BannerItem;

/**
 * Opens a transaction's detail or starts MarkReadTask, depending on the item's URL and read
 * state.
 */
class NotificationClickListener implements View.OnClickListener {
    final NotificationActivity.NotificationAdapter adapter;
    final BannerItem item;
    /**
     * isReaded is fixed when the listener is built, so it must be rebuilt to reflect a change.
     */
    final Boolean isReaded;
    final NotificationActivity.NotificationViewHolder holder;

    NotificationClickListener
            (NotificationActivity.NotificationAdapter adapter, BannerItem item,
             Boolean isReaded, NotificationActivity.NotificationViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.isReaded = isReaded;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String trxurl = item.getUrl();
        // The last path segment is the transaction id. For "akun/riwayat-transaksi/view/123" it is
        // "123"; trailing empty segments are dropped by split.
        String[] explodes = trxurl.split("/");
        Integer lengths = explodes.length;

        if (!trxurl.isEmpty()) {
            if (trxurl.contains("akun/riwayat-transaksi/view")) {
                if (isReaded) {
                    Intent intent = new Intent
                            (adapter.activity, DetailTransaksiActivity.class);
                    intent.putExtra("trxID", explodes[lengths - 1]);
                    adapter.activity.startActivity(intent);
                } else {
                    adapter.activity.
                            new MarkReadTask(holder, item.getTitle(), 1, explodes[lengths - 1])
                            .execute();
                }
            } else {
                adapter.activity.
                        new MarkReadTask(holder, item.getTitle(), 2, null)
                        .execute();
            }
        } else {
            // With an empty URL, a click does nothing unless the item is unread.
            if (!item.getIsActive() && !isReaded) {
                adapter.activity.
                        new MarkReadTask(holder, item.getTitle(), 0, null)
                        .execute();
            }
        }
    }
}
