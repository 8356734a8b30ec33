/*
 * Lists classes for multiple selection, each row with grade and class name, a role icon and a
 * check image. Checked state lives as class ids in checkClassesIds: taps add or remove ids, and
 * getView reads them when binding. checkClassesResults is an object-based record that taps also
 * update and that getCheckClassesResults rebuilds from the ids. setNoticeData swaps the class list
 * while the checked ids stay as they are.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ClassesResult;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassAdapter extends BaseAdapter {
	private List<ClassesResult> classesResults;
	private LayoutInflater	layoutInflater;
	/**
	 * Empty set used by the two-argument constructor. Taps add an id only when it is absent, so
	 * taps never create duplicates.
	 */
	private List<String>	checkClassesIds			= new ArrayList<String>();
	private List<ClassesResult> checkClassesResults =new ArrayList<ClassesResult>();
	
	
	public ChooseClassAdapter (Context context,List<ClassesResult> classesResults){
		this.classesResults=classesResults;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * The given list is kept by reference as the checked-id set, so an id removed or added here
	 * also changes the caller's list.
	 */
	public ChooseClassAdapter (Context context,List<ClassesResult> classesResults,ArrayList<String> checkClassesId){
		this.classesResults=classesResults;
		this.checkClassesIds=checkClassesId;
		layoutInflater = LayoutInflater.from(context);
	}
	
	
	
	/**
	 * The classes whose id is in checkClassesIds, in list order, made afresh on each call. When no
	 * id is checked, the list is empty.
	 */
	public List<ClassesResult> getCheckClassesResults() {
		// The same list object is returned on every call, so clearing it also empties any list
		// handed out by an earlier call.
		checkClassesResults.clear();
		if(checkClassesIds.size()>=1){
			for(int i=0;i<classesResults.size();i++){
				if(checkClassesIds.contains(classesResults.get(i).getClassesId())){
					checkClassesResults.add(classesResults.get(i));
				}
			}
		}
		return checkClassesResults;
	}






	@Override
	public int getCount() {
		return classesResults.size() != 0 ? classesResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return classesResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//convertView是指listview的每一个item
		ViewHolder viewHolder;
		
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.publish_choose_class_item, null);
			viewHolder = new ViewHolder();
			//初始化viewholder的控件
			viewHolder.publish_role_iv = (ImageView) convertView.findViewById(R.id.publish_role_iv);
			viewHolder.publish_class_name = (TextView) convertView.findViewById(R.id.publish_class_name);
			viewHolder.publish_class_check = (ImageView)convertView.findViewById(R.id.publish_class_check);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//这里只是获取每个item的值，赋值给viewHolder的控件
		final ClassesResult classesResult = (ClassesResult) getItem(position);
		// equals is called on getIsTeacher, so it must be non-null. "1" shows the role icon. Any
		// other value hides it with INVISIBLE, which keeps its space.
		if(classesResult.getIsTeacher().equals("1")){
			viewHolder.publish_role_iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.publish_role_iv.setVisibility(View.INVISIBLE);
		}
		
		
		// Example: grade "G1" and class "C2" give "G1 C2".
		viewHolder.publish_class_name.setText(classesResult.getGradeName()+" "+classesResult.getClassesName());
		
		
		// The check image is chosen from the id set on every bind, so a recycled row never keeps
		// another class's state.
		if(checkClassesIds.contains(classesResult.getClassesId())){
			
			viewHolder.publish_class_check.setImageResource(R.drawable.photo_choose_bg_s);
		}else{
			
			viewHolder.publish_class_check.setImageResource(R.drawable.photo_choose_bg);
		}
		
		// A new listener is attached on each bind and captures this row's position. It swaps the
		// image on v directly instead of redrawing the list.
		viewHolder.publish_class_check.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// A row is checked when its class id is in checkClassesIds (the given classes and
				// those ticked here) or it is in checkClassesResults. Unchecking removes it from both.
				if(checkClassesIds.contains(((ClassesResult) getItem(position)).getClassesId()) || checkClassesResults.contains(getItem(position))){
					checkClassesIds.remove(((ClassesResult) getItem(position)).getClassesId());
					checkClassesResults.remove(getItem(position));
					((ImageView)v).setImageResource(R.drawable.photo_choose_bg);
					
				}else{
					((ImageView)v).setImageResource(R.drawable.photo_choose_bg_s);
					checkClassesIds.add(((ClassesResult) getItem(position)).getClassesId());
					checkClassesResults.add((ClassesResult) getItem(position));
				}
			}
		});
		
		
		
		return convertView;
	}
	
	/**
	 * Stores the given list by reference and redraws. Checked ids are not touched, so a class with
	 * the same id in the new list shows as checked.
	 */
	public void setNoticeData(List<ClassesResult> classesResults) {
		this.classesResults = classesResults;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		private ImageView publish_role_iv;
		private TextView publish_class_name;
		private	ImageView		publish_class_check;
		
	}
	
	//添加监听
	public interface ClassCheckListener{
		public void checkClassPosition(int position);
	}
}
