/*
 * Narrows TariffAdapter: its info text holds only the validity in days, and both display hooks,
 * showCuxiaoIcon and showRenzhengButton, return false.
 */
package com.zalvafen.echo.view.adapter;

import android.content.Context;

import com.zalvafen.echo.ui.account.utils.TCTypeInfo;

import java.util.ArrayList;

public class ValidityInfoAdapter extends TariffAdapter {

	public ValidityInfoAdapter(Context ctx, ArrayList<TCTypeInfo> types) {
		super(ctx,types);
	}
	
	@Override
	protected void appendTariffInfo(StringBuilder stringBuilder, ArrayList<TCTypeInfo> types,int position){
	
		// An effective value of 30 appends "有效期30天".
		stringBuilder.append("有效期").append(types.get(position).getEffective()).append("天");
		
	}
	
	@Override
	protected boolean showCuxiaoIcon(){
		return false;
	}
	
	@Override
	protected boolean showRenzhengButton(){
		return false;
	}
}
