/*
 * Binds a list of contacts to list rows showing an avatar, the display name and the first phone
 * number, reusing row views through a holder kept in each view's tag. The constructor also
 * initializes the shared image loader with the given context.
 */
package com.example.browser.fragment;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.launcher3d.common.Logger;
import com.example.browser.image.ImageLoader;
import com.example.zzb.baseframework.R;
import com.example.zzb.enitiy.ContactsInfo;
import com.example.zzb.ui.view.CircleImageView;

import java.util.List;

public class PickContactsAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 数据源
	 */
	private List<ContactsInfo> contacts;

	public PickContactsAdapter(Context context, List<ContactsInfo> contacts) {
		super();
		// ImageLoader.init builds the shared instance only on its first call; later calls leave it
		// as it is.
		ImageLoader.init(context);
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id does not stay with a contact when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its three child views are looked up once; setTag stores the
		// holder so the else-branch can read it back from a recycled row.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_contacts, parent,false);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_item_pick_contacts);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_pick_contacts);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone_item_pick_contacts);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		ContactsInfo info = contacts.get(position);
		// The photo string is parsed as a URI and handed to the view; if that throws, or there is
		// no photo, the default contacts drawable is used, so a recycled row never keeps the
		// previous contact's avatar.
		if(info.getPhoto() != null){
			try {
				Logger.logInfo("contact photo --- >" + Uri.parse(info.getPhoto()));
				holder.avatar.setImageURI(Uri.parse(info.getPhoto()));
			} catch (Exception e) {
				holder.avatar.setImageResource(R.drawable.app_contacts);
			}
		}else{
			holder.avatar.setImageResource(R.drawable.app_contacts);
		}
		// Only the first number in the list is shown; a contact without numbers shows none.
		if(info.getmPhoneList() != null && info.getmPhoneList().size() > 0){
			holder.phone.setText(info.getmPhoneList().get(0));
		}else{
			// Clearing the text keeps a recycled row from showing an earlier contact's number.
			holder.phone.setText("");
		}
		holder.name.setText(info.getDisplayName());
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView avatar; // 头像
		public TextView name; // 名字
		public TextView phone; // 电话
	}

}
