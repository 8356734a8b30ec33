/*
 * Shows a list of students, each with an avatar, school, grade and class text, and a name, and
 * tracks one selected row by index. Every inflated row's holder is kept in holders, so a tap can
 * restyle all live rows at once. Each flag view carries its current position as a tag, and that
 * tag is how a tap finds its row. Callers read the choice through getSelect.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.StudentResult;
import com.hx.wwy.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ChoiceChileAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<StudentResult> childs = new ArrayList<StudentResult>();
	/**
	 * Index of the selected row. It starts at 0, so the first student is selected before any tap.
	 */
	private int select = 0;
	protected DisplayImageOptions mOptions;
	private Context context;
	/**
	 * Gains one holder per newly inflated row and never shrinks. Its size follows the number of
	 * row views created, not the number of students.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();

	public ChoiceChileAdapter(Context context, List<StudentResult> studentResults) {
		this.childs = (ArrayList<StudentResult>) studentResults;
		inflater = LayoutInflater.from(context);
		this.context = context;
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.defaulticon)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		return childs.size();
	}

	@Override
	public Object getItem(int position) {
		return childs.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choicechile_item, parent,
					false);
			holder = new ViewHolder();
			holder.iconImageView = (RoundImageView) convertView
					.findViewById(R.id.choicechile_item_icon);
			holder.choiceImageView = (ImageView) convertView
					.findViewById(R.id.choicechile_item_flag);
			holder.classTextView = (TextView) convertView
					.findViewById(R.id.choicechile_item_tv_class);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.choicechile_item_tv_name);
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The flag state is set from select on every bind, so a recycled row shows the current
		// selection.
		if (select == position) {
			holder.choiceImageView.setSelected(true);
		} else {
			holder.choiceImageView.setSelected(false);
		}
		// Refreshed on each bind so the tag holds the row's current position. Both the click
		// handler and its loop read it.
		holder.choiceImageView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with rows 0 to 2 and select at 0, tapping row 2 reads tag 2 and sets
				// select to 2. Then every tracked holder tagged 2 is selected and the rest are
				// cleared.
				int sel = (Integer) v.findViewById(R.id.choicechile_item_flag)
						.getTag();
				// Tapping the row that is already selected changes nothing, so a tap never leaves
				// the list with no selection.
				if (select != sel) {
					select = sel;
					for (ViewHolder holder : holders) {
						int choicePosition = (Integer) holder.choiceImageView
								.getTag();
						if (select == choicePosition) {
							holder.choiceImageView.setSelected(true);
						} else {
							holder.choiceImageView.setSelected(false);
						}
					}
				}
			}
		});
		setView(holder, position);
		return convertView;
	}

	private void setView(ViewHolder holder, int position) {

		StudentResult child = childs.get(position);

		// position的头像和原来的头像不相等
		String url = (String) holder.iconImageView.getTag();
		String avatarUrl = child.getImageUrl();
		// Starts a load only when the URL tagged on the image differs from the student's avatar
		// URL. A fresh view has a null tag and always loads, while rebinding the same student
		// skips the reload and its fade-in.
		if (url == null || !url.equals(avatarUrl)) {
			holder.iconImageView.setTag(avatarUrl);
			ImageLoader.getInstance().displayImage(avatarUrl,
					holder.iconImageView, mOptions);
		}
		// Joins school, grade and class names with no separator between them.
		holder.classTextView.setText(child.getSchoolName()
				+ child.getGradeName() + child.getClassesName());
		holder.nameTextView.setText(child.getStudentName());
	}

	public int getSelect() {
		return select;
	}

	class ViewHolder {
		RoundImageView iconImageView;
		ImageView choiceImageView;
		TextView classTextView;
		TextView nameTextView;
	}

}
