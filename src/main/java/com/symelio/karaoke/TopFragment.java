/*
 * Shows the view-count chart that TitleActivity loaded as a list of titles with thumbnails. A tap
 * opens PlayerActivity with the row's video id under the extra "id". A long press asks for
 * confirmation, then adds the row to TitleActivity.playlist_list, saves it through
 * MainActivity.handler and re-sorts that list by idx, largest first. The adapter, the click
 * handler and the long-press dialog all read TitleActivity.hits_list, so that list must be filled
 * before this view is created.
 */
package com.symelio.karaoke;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TopFragment extends Fragment {
	DataAdapter mAdapter;
	ListView best_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top, container, false);
		best_list = (ListView) view.findViewById(R.id.best_list);
		// The adapter wraps the shared list itself, so row positions are the hits_list indexes the
		// listeners below use.
		mAdapter = new DataAdapter(getActivity(), TitleActivity.hits_list);
		best_list.setAdapter(mAdapter);
		best_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent player_intent = new Intent(getActivity(), PlayerActivity.class);
				player_intent.putExtra("id", TitleActivity.hits_list.get(position).video_id);
				startActivity(player_intent);
			}
		});
		best_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
				ab.setTitle("즐겨찾기 추가");
				ab.setMessage("즐겨찾기에 추가하시겠습니까?");
				ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// position was captured when the long press happened; the same object, not
						// a copy, goes into the playlist.
						Info_hitsList info = TitleActivity.hits_list.get(position);
						TitleActivity.playlist_list.add(info);
						// The new entry's idx is the _id of the row saved for it.
						info.idx = (int) MainActivity.handler.insert(info.title, info.thumb_url, info.video_id);
						
						// Compares idx values as text, padding the shorter one with one leading
						// zero; for 9 and 12 it compares "09" with "12", so 9 sorts first.
						Comparator<Info_hitsList> mycomparator = new Comparator<Info_hitsList>() {
							private final Collator collator = Collator.getInstance();
							@Override
							public int compare(Info_hitsList info1, Info_hitsList info2) {
								String val1 = info1.idx+"";
								String val2 = info2.idx+"";
								
								String tmp1 = "", tmp2 = "";
								
								if(val1.length() > val2.length()) { tmp2 += "0"; }
								else if(val1.length() < val2.length()) { tmp1 += "0"; }
								return collator.compare(tmp1+val1, tmp2+val2); 
							}
						};
						Collections.sort(TitleActivity.playlist_list, mycomparator);
						// Reversing the ascending order puts the largest idx at the head, for
						// example 12, 9, 3.
						Collections.reverse(TitleActivity.playlist_list);
					}
				});
				ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
				System.out.println("long click : "+position);
				// Returning true consumes the long press, so the tap handler does not also open
				// the player.
				return true;
			}
		});
		return view;
	}
	
	/**
	 * Same download as TitleActivity.getBitmap, but it returns the decoded image at full size; a
	 * null url or any failure gives null.
	 */
	static Bitmap getBitmap(String url) {
		URL imgUrl = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		Bitmap retBitmap = null;

		// Web에서 이미지를 가져온 뒤
		// ImageView에 지정할 Bitmap을 만든다
		try {
			if (url != null) {
				imgUrl = new URL(url);

				// Web에서 이미지를 가져온다
				connection = (HttpURLConnection) imgUrl.openConnection();
				connection.setDoInput(true);
				connection.connect();

				is = connection.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				retBitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retBitmap;
	}
	
	/**
	 * Binds each Info_hitsList to a best_list_item row; the resource id passed up is 0 because
	 * getView inflates its own layout.
	 */
	private class DataAdapter extends ArrayAdapter<Info_hitsList> {
		private LayoutInflater mInflater;

		public DataAdapter(Context context, ArrayList<Info_hitsList> object) {
			super(context, 0, object);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}   

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View v, ViewGroup parent) {
			final View view;

			// Reuses a recycled row when the list offers one and inflates only for new rows.
			if (v == null) {
				view = mInflater.inflate(R.layout.best_list_item, null);
			}
			else {
				view = v;
			}

			final Info_hitsList data = this.getItem(position);

			if (data != null) {
				TextView music = (TextView) view.findViewById(R.id.music_text);
				final ImageView thumb = (ImageView) view.findViewById(R.id.thumbview);
				
				music.setText(data.title);
				// Shows the bitmap fetched during loading; a null thum clears the image.
				thumb.setImageBitmap(data.thum);
				
				@SuppressWarnings("unused")
				AsyncTask<Void, Void, String> SendPost = new AsyncTask<Void, Void, String>() {
					Bitmap bitmap;
					private ProgressDialog mProgressDialog;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					protected String doInBackground(Void... unused) {
						bitmap = getBitmap(data.thumb_url);
						return null;
					}
					protected void onPostExecute(String result) {
						thumb.setImageBitmap(bitmap);
					}
				};
			}
			return view;
		}
	}
}
