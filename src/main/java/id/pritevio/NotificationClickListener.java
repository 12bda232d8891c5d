package id.pritevio;

import android.content.Intent;
import android.view.View;

import id.pritevio.data.BannerItem;

/**
 * Opens a transaction's detail or starts NotificationActionTask, depending on the item's URL and
 * state.
 */
class NotificationClickListener implements View.OnClickListener {
    final NotificationActivity.NotificationAdapter adapter;
    final BannerItem item;
    /**
     * detailLoaded is fixed when the listener is built, so it must be rebuilt to reflect a change.
     */
    final Boolean detailLoaded;
    final NotificationActivity.NotificationViewHolder holder;

    NotificationClickListener
            (NotificationActivity.NotificationAdapter adapter, BannerItem item,
             Boolean detailLoaded, NotificationActivity.NotificationViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.detailLoaded = detailLoaded;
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
                if (detailLoaded) {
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
            // With an empty URL, a click does nothing unless the item is inactive and its detail
            // is not loaded.
            if (!item.getIsActive() && !detailLoaded) {
                adapter.activity.
                        new MarkReadTask(holder, item.getTitle(), 0, null)
                        .execute();
            }
        }
    }
}
