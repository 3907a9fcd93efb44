/*
 * Lists contacts with a letter header on the first row of each initial, and shows either a check
 * mark or the contact's photo depending on checkedStates. The constructor derives each contact's
 * initial from its full spell with getSortLetter. It records the first position of each initial
 * and gives that map to QuickAlphabeticBar, so the bar can jump to a letter. Both the headers and
 * the map assume the contacts are sorted by full spell, since getView only compares a row with the
 * row before it. The adapter works on the caller's list itself, so removeItem changes that list.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.ImageLoader;
import com.zalvafen.echo.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactAdapter extends BaseAdapter{
	/**
	 * Map集合，用于存储所有选中的状态。
	 */
	public Map<Integer, Boolean> checkedStates;
	
	private List<ContactBean> contacts;

	private LayoutInflater inflater;
	
	private Context context;
	
	// 存放存在的汉语拼音首字母和与之对应的列表位置
	private HashMap<String, Integer> letterPositions;
	
	/**
	 * 构造方法
	 * @param context
	 * @param contacts
	 * @param bar
	 */
	public ContactAdapter(Context context, List<ContactBean> contacts, QuickAlphabeticBar bar) {
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		
		/** 数据 */
		this.contacts = contacts;
		
		// 声母对应的列表位置的集合
		letterPositions = new HashMap<String, Integer>();
		
		sections = new String[contacts.size()];
		
		checkedStates = new HashMap<Integer, Boolean>(contacts.size());
		for(int i=0; i<contacts.size(); i++){
			checkedStates.put(i, false);
		}
		
		// Only the first index of each initial is kept: initials A, A, B, D give A→0, B→2, D→3.
		for (int i = 0; i < contacts.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getSortLetter(contacts.get(i).getFullSpell());

			if (!letterPositions.containsKey(currentStr)) {
				letterPositions.put(currentStr, i);
			}
		}
		
		Set<String> set = letterPositions.keySet();
		
		List<String> list = new ArrayList<String>(set);
		
		// Sorting the keys puts sections in order, with "#" ahead of the letters because its
		// character code is lower.
		Collections.sort(list);
		sections = new String[list.size()];
		list.toArray(sections);
		
		// 设置首字母对应的存在的Item
		bar.setLetterPositions(letterPositions);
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
		return position;
	}
	
	/**
	 * Removes from the shared list and shifts every later flag down one place: flags f,t,f,t with
	 * position 1 removed become f,f,t. The caller must still call notifyDataSetChanged.
	 */
	public void removeItem(int position){
		contacts.remove(position);
		for(int i=position; i<contacts.size(); i++){
			checkedStates.put(i, checkedStates.get(i+1));
		}
		checkedStates.remove(contacts.size());
	}

	private static class ContactViewHolder{
	
		TextView letterText;
		
		ImageView photoView;
		
		Drawable defaultPhoto;
		
		TextView nameText;
		
		TextView numberText;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder = null;

		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.contact_home_list_item, null);
			
			holder = new ContactViewHolder();
			
			holder.photoView = (ImageView) convertView.findViewById(R.id.qcb);
			
			// Kept from the freshly inflated layout so that a row without a photo path can restore
			// it after the recycled view showed someone else's photo.
			holder.defaultPhoto = holder.photoView.getDrawable();
			
			holder.letterText = (TextView) convertView.findViewById(R.id.alpha);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.name); 
			
			holder.numberText = (TextView) convertView.findViewById(R.id.number);
			
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		// 业务Bean
		ContactBean contactBean = contacts.get(position);

		String nameStr = contactBean.getDisplayName();

		String numberStr = contactBean.getPhoneNum();
		
		// 填充数据
		holder.nameText.setText(nameStr);
		
		holder.numberText.setText(numberStr);
		
		// 显示对勾还是头像
		if(checkedStates.get(position)){
			// 显示对勾
			holder.photoView.setImageResource(R.drawable.header_checked);
		}else{
			// 显示头像
			String path = ((ContactBean) getItem(position)).getPhotoPath();// 获取头像路径
			if(!TextUtils.isEmpty(path)){
				ImageLoader.getInstance(context).displayImage(context, path, holder.photoView);
			}else{
				holder.photoView.setImageDrawable(holder.defaultPhoto);
			}
		}
		
		// 当前拼音首字母
		String currentSpell = contactBean.getFullSpell();
		
		currentSpell = getSortLetter(currentSpell);
		
		// 上一联系人姓名拼音首字母
		String previewSpell = "";
		
		// 上一联系人存在，就得到其拼音首字母
		if ((position - 1) >= 0) {
			previewSpell = contacts.get(position - 1).getFullSpell();
			previewSpell = getSortLetter(previewSpell);
		} else {
			previewSpell = " "; // 上一联系人不存在就定为空
		}

		// 当前的是否是第一次出现的首字母
		if (!previewSpell.equals(currentSpell)) {
			
			// 显示首字母所在的条目
			holder.letterText.setVisibility(View.VISIBLE);
			
			// Row 0 compares against a single space, which getSortLetter never returns, so the
			// first row always shows its header.
			holder.letterText.setText(currentSpell);
		} else {
			
			// 不显示首字母所在的条目
			holder.letterText.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * 验证输入的首字符的合法性
	 * @param spell 需要验证的字符串
	 * @return 返回大写的首字母
	 */
	private String getSortLetter(String spell){
		// Uppercases and trims the spell, then tests its first character against ASCII letters: "
		// zhang" gives "Z", while "张三" or a blank string gives "#". A null spell throws at
		// toUpperCase, and the catch also returns "#".
		try {
			
			String str = spell.toUpperCase();
			
			if ( str == null || str.trim().length() == 0)
				return "#";
			
			char ch = str.trim().substring(0,1).charAt(0);
			
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			
			if (pattern.matcher(new StringBuilder().append(ch).toString())
					.matches()) {
				return new StringBuilder().append(ch).toString()
						.toUpperCase();
			} else {
				return "#";
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			return "#";
		}
	}
	
	private String[] sections;
	
	/**
	 * 设置选中状态
	 * @param position
	 */
	public void toggleChecked(int position){
		// Flips the stored flag without redrawing. The position must already have an entry, or
		// unboxing the null throws.
		Boolean isChecked = checkedStates.get(position);
		checkedStates.put(position, !isChecked);
	}
}
