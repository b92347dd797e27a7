/*
 * Shows the shared TitleActivity.playlist_list in a list view. Tapping a row opens PlayerActivity
 * with its video_id. Long-pressing asks for confirmation, then removes the entry from the list and
 * deletes its row from the playlist table by idx, and redraws the list. Row rendering and
 * getBitmap follow NewFragment's equivalents.
 */
package com.symelio.karaoke;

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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PlayListFragment extends Fragment{

	
	ListView playlist_list;
	DataAdapter mAdapter;
	DBManagerHandler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_playlist, container, false);
		
		// Opens its own writable database connection, separate from MainActivity.handler.
		// onDestroyView closes it.
		handler = new DBManagerHandler(getActivity());
		
		playlist_list = (ListView) view.findViewById(R.id.playlist_list);
		
		// The adapter is backed by TitleActivity.playlist_list itself. Removing an entry from that
		// list and calling notifyDataSetChanged is therefore enough to update the view.
		mAdapter = new DataAdapter(getActivity(), TitleActivity.playlist_list);
		
		playlist_list.setAdapter(mAdapter);
		
		playlist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent player_intent = new Intent(getActivity(), PlayerActivity.class);
				
				// position indexes the shared list directly, which is correct because the adapter
				// shows that same list in the same order.
				player_intent.putExtra("id", TitleActivity.playlist_list.get(position).video_id);
				startActivity(player_intent);
			}
		});
        
        playlist_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      	  							   
      	  @Override
      	  // 리스롱 롱 클릭 이벤트 구현을 위한 메서드(오버라이드 해야함)                               
      	  public boolean onItemLongClick(AdapterView<?> parent, View view,   
      	                final int position, long id) {
      		  AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
      		  ab.setTitle("삭제");
              ab.setMessage("선택한 곡을 삭제하시겠습니까?");
              ab.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                        

							// The entry is read before it is removed, because its idx is still
							// needed for the database delete.
							Info_hitsList info = TitleActivity.playlist_list.get(position);
							
							TitleActivity.playlist_list.remove(position);
							
							System.out.println("db idx : " + info.idx);
							
							// idx is the row id that NewFragment stored from insert. If no row
							// matches, for example idx -1 after a failed insert, deleteInfo
							// returns false and nothing is deleted. The result is ignored, and the
							// entry is already gone from the list.
							handler.deleteInfo(info.idx);
							
							// This must come after the removal so the adapter, which shares the
							// list, redraws without the deleted row.
							mAdapter.notifyDataSetChanged();      
                   }
             });
		
             ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                  // "취소" 버튼을 눌렀을 경우 리스너
                  public void onClick(DialogInterface dialog, int whichButton) {
                  }
             });
		
             ab.show();
      		  // long click 인지 확인하기 위해서는 return true 로
      		  
      		  System.out.println("long click : " + position);
      		  
      		  // Returning true consumes the long press, so lifting the finger opens no player.
      		  return true;
      	  }
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each onCreateView opens a new handler and this closes it, so exactly one connection is
		// open per view.
		handler.close();
	}

	/**
	 * Renders playlist entries as best_list_item rows. Resource id 0 is passed because getView
	 * inflates the layout itself.
	 */
	private class DataAdapter extends ArrayAdapter<Info_hitsList> {
		private LayoutInflater mInflater;
		
		public DataAdapter(Context context, ArrayList<Info_hitsList> object) {
			super(context, 0, object);
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view;
			// A recycled row may still show a previous entry, so the title and image below are set
			// again for every position.
			if (v == null) {
				view = mInflater.inflate(R.layout.best_list_item, null);
			} else {
				view = v;
			}
			
			final Info_hitsList data = getItem(position);
			
			if (data != null) {
				TextView music = (TextView) view.findViewById(R.id.music_text);
				
				final ImageView thumb = (ImageView) view.findViewById(R.id.thumbview);
				
				music.setText(data.title);
				// data.thum was fetched at startup, so a recycled row does not show the previous
				// item's image. A null thum clears it.
				thumb.setImageBitmap(data.thum);
				
				new AsyncTask<Void, Void, String>() {

					Bitmap bitmap;

					// Progress Dialog
					private ProgressDialog mProgressDialog;

					protected void onPreExecute() {
						super.onPreExecute();
					}
					// This task is never executed: the row already shows data.thum.
					@Override
					protected String doInBackground(Void... params) {
						bitmap = getBitmap(data.thumb_url);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						thumb.setImageBitmap(bitmap);
					}
				};
			}
			
			return view;
		}
	}
	
	/**
	 * Fetches imgUrl and decodes it on the calling thread, so it must not run on the main thread.
	 * It returns null for a null or malformed URL, for any connection or read error, or for data
	 * that is not a decodable image.
	 */
	static Bitmap getBitmap(String imgUrl) {
		
		  // 이미지을 저장할 공간을 Bitmap 형태로 정의 
		  Bitmap retBitmap = null;
		  URL mUrl = null;
		  HttpURLConnection conn = null;
		  InputStream is = null;
		  if (imgUrl != null) {
			   try {
				   mUrl = new URL(imgUrl);
			   } catch (Exception e) {
				   e.printStackTrace();
				   return null;
			   }
			   try {
				   conn = (HttpURLConnection) mUrl.openConnection();
				   conn.setDoInput(true);
				   conn.connect();
				   is = conn.getInputStream();
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   retBitmap = BitmapFactory.decodeStream(is, null, options);
			   } catch (Exception e) {
				   e.printStackTrace();
				   return null;
			   } finally {
				   if (conn != null) {
					   try {
						   conn.disconnect();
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
		  } else {
			  return null; 
		  }
		  return retBitmap;
		 } 

	
}
