/*
 * Builds and fills one child row of a bill details list, showing a shipment's Blno, Lrno and Blqty
 * with its unit, and opens InvoiceDetailsActivity when the row is tapped. getConvertView inflates
 * the row and binds its views, setData stores the ShipmentList, and applyData writes that data
 * into the views, so both must run before applyData. onClick also reads the stored data.
 */
package com.vallelia.epod.viewHolders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallelia.epod.InvoiceDetailsActivity;
import com.vallelia.epod.InvoiceListActivity;
import com.vallelia.epod.R;
import com.vallelia.epod.adapters.BillDetailsExpandableListAdapter;
import com.vallelia.epod.beans.ShipmentList;

import unnamed.BaseActivity;
import unnamed.BaseViewHolder;
import unnamed.ProofPdfHelper;

public class BillDetailsListViewHolder extends BaseViewHolder implements View.OnClickListener {

    private ShipmentList data;
    private InvoiceListActivity activity;

    private LinearLayout ll_parent;
    private LinearLayout llDetails;
    private TextView tvInvNo;
    private TextView tvLr;
    private TextView tvQty;
    private LinearLayout llType;
    private ImageView ivType;
    private TextView tvBillNo;
    private CheckBox btnCheck;
    private TextView tvBillAmt;
    private View viewDetails;
    private BillDetailsExpandableListAdapter listAdapter;
    private int groupPosition;
    private int childPosition;

    public BillDetailsListViewHolder(BaseActivity activity, BillDetailsExpandableListAdapter listAdapter,
                                     int groupPosition, int childPosition) {
        super(activity);
        // The cast requires the caller to be an InvoiceListActivity; any other BaseActivity throws
        // ClassCastException here.
        this.activity = (InvoiceListActivity) activity;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.listAdapter = listAdapter;
    }

    private void initListener() {
        ll_parent.setOnClickListener(this);
    }


    @Override
    public void applyData() {
        try {
            // TextUtils.isEmpty treats null and "" alike, so either one shows "-" in that field.
            if (!TextUtils.isEmpty(data.getBlno())) {
                tvInvNo.setText(data.getBlno());
            } else {
                tvInvNo.setText("-");
            }

            if (!TextUtils.isEmpty(data.getLrno())) {
                tvLr.setText(data.getLrno());
            } else {
                tvLr.setText("-");
            }

            if (!TextUtils.isEmpty(data.getBlqty())) {
                // Only the quantity is checked; the unit is appended as given, so a quantity of 5
                // with unit KG shows "5 KG".
                tvQty.setText(data.getBlqty() + " " + data.getUom());
            } else {
                tvQty.setText("-");
            }

        } catch (Exception e) {
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getConvertView() {
        // The row is inflated with no parent, so its layout params are set explicitly: full width,
        // and a height taken from ProofPdfHelper.getImageWidth.
        View convertView = mInflater.inflate(R.layout.item_bill_details, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ProofPdfHelper.getImageWidth(mActivity)));

        ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
        tvInvNo = (TextView) convertView.findViewById(R.id.tv_inv_no);
        tvLr = (TextView) convertView.findViewById(R.id.tv_lr);
        tvQty = (TextView) convertView.findViewById(R.id.tv_qty);
        viewDetails = convertView.findViewById(R.id.view);

        // The listener is attached to each newly inflated row, since ll_parent is only found just
        // above.
        initListener();
        return convertView;
    }

    public void isLastChild(boolean isLastChild) {
        // Only hides the divider; passing false leaves its visibility as it is.
        if (isLastChild) {
            viewDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mActivity, InvoiceDetailsActivity.class);
        // The customer name is passed under the "CUSTOMER" extra key.
        intent.putExtra("CUSTOMER", data.getName1());
        mActivity.startActivity(intent);
    }

    @Override
    public void setData(Object dataObject) {
        // Any object other than a ShipmentList throws ClassCastException.
        data = (ShipmentList) dataObject;
    }
}
