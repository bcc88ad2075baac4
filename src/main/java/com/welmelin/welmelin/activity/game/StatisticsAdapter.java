/*
 * Binds invitation entries into rows that show a logo, name, sign, a count and a money value. It
 * adds a letter heading above the first row of each section. Sections come from a SectionIndexer,
 * which must be passed to setIndexer before any row is drawn.
 */
package com.welmelin.welmelin.activity.game;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.model.MyInvitationHide;

import java.util.List;

public class StatisticsAdapter extends ArrayAdapter<MyInvitationHide> {
	   /**
	    * The layout is inflated for each new row, and its root must be a LinearLayout because
	    * reused rows are cast to one.
	    */
	   private int resource;
	    private SectionIndexer mIndexer;
	    public StatisticsAdapter(Context context, int textViewResourceId,
	            List<MyInvitationHide> objects) {
	        super(context, textViewResourceId, objects);
	        resource = textViewResourceId;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {
	        MyInvitationHide contact = getItem(position);
	        LinearLayout layout;
	        if (convertView == null) {
	            layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(resource, null);
	        }
	        else
	        {
	            layout = (LinearLayout) convertView;
	        }
	        SimpleDraweeView header=(SimpleDraweeView)layout.findViewById(R.id.iv_header);
	        TextView name=(TextView)layout.findViewById(R.id.tv_name);
	        TextView no=(TextView)layout.findViewById(R.id.tv_no);
	        TextView hide=(TextView)layout.findViewById(R.id.tv_hide);
	        TextView money=(TextView)layout.findViewById(R.id.tv_money);
	        TextView sortKey = (TextView) layout.findViewById(R.id.sort_key);
	      
	       
	        name.setText(contact.user_name);
	        no.setText(contact.user_sign);
	        hide.setText(contact.num+"");
	        money.setText(contact.money+"");
	        // A null logo is treated like an empty one, and both take the else branch, so a reused
	        // row gets a new URI in place of the earlier contact's.
	        if(!getIsNullAddress(contact.user_logo).equals(""))
	        {
	        	header.setImageURI(Uri.parse(contact.user_logo));
	        }else
	        {
	        	header.setImageURI(Uri.parse(""));
	        }
	        int section = mIndexer.getSectionForPosition(position);
	        // The heading shows only when this position is the first row of its section. For
	        // example, if section B starts at row 5, row 5 shows the initial and row 6 hides it.
	        if (position == mIndexer.getPositionForSection(section)) {
	            sortKey.setText(contact.getInitial());
	            sortKey.setVisibility(View.VISIBLE);
	        } else {
	            sortKey.setVisibility(View.GONE);
	        }
	        return layout;
	    }
		public void setIndexer(SectionIndexer indexer) {
		    mIndexer = indexer;
		} 
		/**
		 * Returns an empty string for null and returns the value unchanged otherwise.
		 */
		private String getIsNullAddress(String value)
		{
			String result="";
			if(value==null)
			{
				result="";
			}else
			{
				result=value;
			}
			return result;
		}
}
