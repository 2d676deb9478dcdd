/*
 * Binds one HouseItem to a house list row: cover image, transaction tag with a matching
 * background, price, and bedroom, bathroom, address and MLS text. The constructor looks up the
 * row's views once, and onBindView fills them, using HouseConstant for labels and Strings for
 * money formatting. For sold or leased items it also shows the listing price struck through.
 */
package com.zalnerix.util.ui.house;

import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;

public class HouseViewHolder extends BaseRecyclerAdapter.ViewHolder {
    public TextView tvTransaction;
    public TextView tvPrice;
    public SimpleDraweeView ivAvatar;
    public TextView tvBed;
    public TextView tvBath;
    public TextView tvAddr;
    public TextView tvMLS;
    public TextView tvOldPrice;

    public HouseViewHolder(View view) {
        super(view);
        ivAvatar = view.findViewById(R.id.ivAvatar);
        tvTransaction = view.findViewById(R.id.tvTransaction);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvBed = view.findViewById(R.id.tvBed);
        tvBath = view.findViewById(R.id.tvBath);
        tvAddr = view.findViewById(R.id.tvAddr);
        tvMLS = view.findViewById(R.id.tvMLS);
        tvOldPrice = view.findViewById(R.id.tvOldPrice);
    }

    public void onBindView(HouseItem item) {
        // Empty or null cover URLs fall back to the bundled no-picture drawable, turned into a URI
        // so that setImageURI handles both cases.
        Uri uri = TextUtils.isEmpty(item.coverPage)
                ? UIUtils.resourceIdToUri(R.drawable.assets_img_item_no_pic)
                : Uri.parse(item.coverPage);
        ivAvatar.setImageURI(uri);
        tvTransaction.setText(HouseConstant.textTransactionType(item.transactionType));
        // Only the four known states set a background; any other value leaves the background the
        // view already had.
        switch (item.transactionType) {
            case HouseConstant.TYPE_TRANSACTION_SALE:
                tvTransaction.setBackgroundResource(R.drawable.style_tab_transaction_sale);
                break;
            case HouseConstant.TYPE_TRANSACTION_LEASE:
                tvTransaction.setBackgroundResource(R.drawable.style_tab_transaction_lease);
                break;
            case HouseConstant.TYPE_TRANSACTION_SOLD:
                tvTransaction.setBackgroundResource(R.drawable.style_tab_transaction_sold);
                break;
            case HouseConstant.TYPE_TRANSACTION_LEASED:
                tvTransaction.setBackgroundResource(R.drawable.style_tab_transaction_leased);
                break;
        }
        tvPrice.setText("$" + Strings.textMoney("###,###,###,###", new BigDecimal(item.getPrice())));
        // Visibility is set in both branches so that a view bound earlier to a sold item does not
        // keep a struck-through price for an item that is still for sale.
        if (item.transactionType == HouseConstant.TYPE_TRANSACTION_SOLD
                || item.transactionType == HouseConstant.TYPE_TRANSACTION_LEASED) {
            tvOldPrice.setText("$" + Strings.textMoney(item.listingPrice, "###,###,###,###"));
            // setFlags replaces all paint flags with just strike-through and anti-aliasing.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tvOldPrice.setVisibility(View.VISIBLE);
        } else {
            tvOldPrice.setVisibility(View.GONE);
        }
        // A leading space separates the text from the icon beside it; the bath count is shown raw,
        // without a "不详" fallback.
        tvBed.setText(" " + HouseConstant.textBedrooms(item));
        tvBath.setText(" " + item.bathrooms);
        tvAddr.setText(HouseConstant.textAddress(item));
        tvMLS.setText("MLS#: " + item.listingId);
    }
}
