/*
 * Binds each invite record to a row of invite_record_item by filling date, content and points text
 * through PViewHolder's chained setters.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.util.Log;

import com.hx.wwy.R;
import com.hx.wwy.bean.InviteRecordBean;
import com.hx.wwy.util.PViewHolder;

import java.util.List;

public class InviteRecordAdapter extends PBaseAdapter<InviteRecordBean> {

	public InviteRecordAdapter(Context context, List<InviteRecordBean> data) {
		super(context, data, R.layout.invite_record_item);
	}

	@Override
	public void convert(PViewHolder holder, InviteRecordBean inviteRecordBean) {
		holder.setText(R.id.id_tv_invitetime, inviteRecordBean.getDate())
				.setText(R.id.id_tv_invitename, inviteRecordBean.getContent())
				.setText(R.id.id_tv_invitefen,
						"获得" + inviteRecordBean.getPointsDetail() + "积分");
		Log.d("testPh",inviteRecordBean.getContent());
	}

}
