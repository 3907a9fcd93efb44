/*
 * Row view for one contact that highlights the search keyword in the name or number and shows a
 * letter header when this contact's initial differs from the previous one. bind() picks the
 * highlight source by search type, shows the number line only when there is both a keyword and a
 * real number, loads the photo or restores the default, and compares initials with contacts at
 * position-1. For that comparison, contacts must be the same list the adapter shows, and the
 * keyword must be set before bind().
 */
package com.zalvafen.echo.view.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactItemView extends RelativeLayout{

	private ImageView photo;
	/**
	 * Taken from the inflated layout, so a reused row can go back to it when a contact has no
	 * photo.
	 */
	private Drawable defaultPhoto;
	private TextView alphaView;
	private TextView nameView;
	private TextView numberView;
	private HashMap<String, Integer> letterIndex;
	private String keyword="";
	private Context context;
	
	public List<ContactBean> contacts;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public ContactItemView(Context context,List<ContactBean> contact) {
		super(context);
		this.context=context;
		this.contacts=contact;
		View view=View.inflate(context, R.layout.contact_home_list_item,
				this);
		photo=(ImageView) view.findViewById(R.id.qcb);
		defaultPhoto=photo.getDrawable();
		alphaView=(TextView) view.findViewById(R.id.alpha);
		nameView=(TextView) view.findViewById(R.id.name);
		numberView=(TextView) view.findViewById(R.id.number);
		letterIndex=new HashMap<String, Integer>();
	}

	public void bind(ContactBean item,int position){
		
		 String dName = item.getDisplayName();
		if(!TextUtils.isEmpty(dName)){
			// Types 1 and 2 highlight the text returned by DebugLog.matchFullSpell or
			// matchInitials, and 3 highlights the keyword itself; any other type shows the name
			// HTML-escaped without highlight.
			switch (item.getSearchType()) {
			case 1:
				String content = DebugLog.matchFullSpell(item, keyword);
				dName = highlight(dName, content);
				nameView.setText(Html.fromHtml(dName));
				break;
			case 2:
				content = DebugLog.matchInitials(item, keyword);
				dName = highlight(dName, content);
				nameView.setText(Html.fromHtml(dName));
				break;
			case 3:
				dName = highlight(dName, keyword);
				nameView.setText(Html.fromHtml(dName));
				break;
			default:
				nameView.setText(Html.fromHtml(TextUtils.htmlEncode(dName)));
				break;
			} 
		}else{
			nameView.setText(Html.fromHtml(dName));
		}
		String phoneNum = item.getPhoneNum();
		String realNum = item.getRealNum();
		// Without a keyword or a real number, the number line is hidden, though phoneNum is still
		// written into it.
		if((TextUtils.isEmpty(realNum)||TextUtils.isEmpty(keyword))){
			if(phoneNum!=null){
				numberView.setText(phoneNum);
			}
			numberView.setVisibility(View.GONE);
		}else{
			String num = keyword; 
			// The red tag is added only when realNum contains the keyword as typed: keyword "123"
			// and realNum "01234" give "0<font color=red>123</font>4"; otherwise phoneNum is shown
			// plainly.
			if(realNum.contains(keyword)){
				realNum = highlight(realNum, num);
				numberView.setText(Html.fromHtml(realNum));
			}else{
				numberView.setText(phoneNum);
			}
			numberView.setVisibility(View.VISIBLE);
		}
		String photoPath=item.getPhotoPath();
		if(!TextUtils.isEmpty(photoPath)){
			ImageLoader.getInstance(context).displayImage(context, photoPath, photo);	
		}else{
			photo.setImageDrawable(defaultPhoto);
		}
	    String catelog=initialOf(item.getFullSpell());
		String pre;
		// The first row always gets a header, because " " never equals an initial, which is a
		// letter or "#". ALEX after ANNA shares A and hides the header, while BEN after ALEX shows
		// B.
		if(position-1>=0){
			pre = contacts.get(position-1).getFullSpell();
			 pre=initialOf(pre);
		}else pre=" ";
		if(!pre.equals(catelog)){
			alphaView.setVisibility(View.VISIBLE);
			alphaView.setText(catelog);
			alphaView.setTextColor(Color.WHITE);
		}else{
			alphaView.setVisibility(View.GONE);
		}
	}

	/**
	 * Matching ignores case but the output keeps the original letters: highlight("Anna Lee",
	 * "lee") finds index 5 and returns "Anna <font color=red>Lee</font>".
	 */
	private String highlight(String allContent, String keyword){
		String kw = keyword.toLowerCase();
		String cpyContent = allContent.toLowerCase();
		int indexOf = cpyContent.indexOf(kw);
		
		// The text around the tags is escaped, so a name such as "A<B>" shows as written.
		int end = indexOf + keyword.length();
		return TextUtils.htmlEncode(allContent.substring(0, indexOf)) + "<font color=red>"
				+ TextUtils.htmlEncode(allContent.substring(indexOf, end)) + "</font>"
				+ TextUtils.htmlEncode(allContent.substring(end));
	}
	
	/**
	 * 获得首字母
	 * 
	 * @param input
	 * @return
	 */
	private String initialOf(String input) {
		// Same rule as the adapter's initial: upper-cased first non-blank ASCII letter, else "#".
		// Both must stay identical so headers line up with the alphabet bar's positions.
		String initial = "#";
		
		try {
			input = input.toUpperCase();// 首先转成大写的
			if (input == null) {
				return "#";
			}
			if (input.trim().length() == 0) {
				return "#";
			}
			char c = input.trim().substring(0, 1).charAt(0);// 去掉首尾空格
			// 然后匹配表达式-条件为字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				initial = (c + "");
				initial = (c + "");
			} else {
				// 其他乱码一类
				initial ="#";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return initial;
	}

}
