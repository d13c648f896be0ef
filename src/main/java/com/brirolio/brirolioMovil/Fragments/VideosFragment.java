/*
 * Lists tutorial videos loaded from a SOAP service and plays a chosen one in the standalone
 * YouTube player. onCreate starts the GetCatVideo request. onSuccess turns each returned item into
 * a Video, appends it to videosList and tells the adapter to redraw. The inner VideosAdapter reads
 * videosList directly, so the list and the adapter share one data source. Each row shows a
 * Picasso-loaded thumbnail, the description and a play button. onResume handles the back key so
 * that it switches the host MainActivity to MasFragment.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.Objects.Video;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class VideosFragment extends Fragment implements ServiceInterface {
	private List<Video> videosList;
	private VideosAdapter adapter;
	private TypefaceProvider typefaceProvider;
	private Cuenta cuenta;
	// YouTube Data API key
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	// YouTube video ID
	public static final String VIDEO_ID = "1MQUleX1PeA";
	
	private FragmentComm fragmentComm;

	public VideosFragment() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.typefaceProvider = TypefaceProvider.getInstance();
		videosList = new ArrayList<Video>();
		// Passing this as the callback means the result comes back through onSuccess or onFailure
		// tagged GET_CAT_VIDEO; the app is identified by Constants.IdVideo under the "idApp"
		// argument.
		new ServiceTask("wsMobile/GetCatVideo", "GetCatVideo", "wsMobile", ServiceType.GET_CAT_VIDEO, this, super.getActivity(), true)
				.execute(new Argument("idApp", String.valueOf(Constants.IdVideo)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.list_videos_layout, container,
				false);

		ListView lista = (ListView) layout.findViewById(R.id.lista_videos_lista);
		
		TextView tv = (TextView) layout.findViewById(R.id.lista_videos_titulo);
		tv.setTypeface(this.typefaceProvider.getTypeface("light", this.getActivity()));

		adapter = new VideosAdapter(super.getActivity());
		lista.setAdapter(adapter);

		return layout;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The hosting activity must implement FragmentComm, or this cast throws a
		// ClassCastException.
		this.fragmentComm = (FragmentComm) activity;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events. This listener is
        // reinstalled on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // The key is acted on when it is released, and returning true consumes it, so the
                // activity's own back handling does not also run; the host must be a MainActivity
                // for the cast to succeed.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                	((MainActivity)VideosFragment.this.getActivity()).requestFragmentChange(new MasFragment());
                    return true;
                }
                return false;
            }
        } );
    }
	
	/**
	 * pos is the adapter row position, which matches the videosList index. Any exception from
	 * building or starting the player intent, such as no app being able to handle it, shows the
	 * install hint instead.
	 */
	public void playVideo(int pos){
	  	Video video = videosList.get(pos);
	    try{
	    	Intent intent = YouTubeStandalonePlayer.createVideoIntent(this.getActivity(), API_KEY,video.idVideo);
            startActivity(intent);
	    }catch(Exception e){
	    	Helper.makeTextSnackbar(this.getView(), "Por favor instala la aplicación de youtube para ver los video tutoriales", Snackbar.LENGTH_SHORT).show();
	    }
	}
	
	public String makeThumbURL(String idVideo){
		String url= String.format(System.getProperty("youtube.img.url", "http://img.youtube.com") + "/vi/%s/hqdefault.jpg", idVideo);
		Helper.printLog(this, url);
		return url;
	}
	
	public class VideosAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public VideosAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return VideosFragment.this.videosList.size();
		}

		public Object getItem(int position) {
			return VideosFragment.this.videosList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused. The thumbnail, the text and the click listener are set
			// again each time, so a reused row plays its new position.
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.video_row, null);
			}
			Video video = VideosFragment.this.videosList.get(position);
			TextView title = (TextView) vi
					.findViewById(R.id.video_row_title);
			
			ImageView youtubeThumbView = (ImageView)  vi.findViewById(R.id.video_row_youtube_view);
			// Picasso loads the image in the background and places it in the view when it arrives.
			Picasso.with(this.activity).load(VideosFragment.this.makeThumbURL(video.idVideo)).into(youtubeThumbView);
			
			title.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
			title.setText(video.descripcion);
			
			((Button)vi.findViewById(R.id.video_row_button_play)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VideosFragment.this.playVideo(position);
				}
			});

			return vi;
		}
	}

	@Override
	public void onSuccess(SoapObject sopResult, ServiceType serviceType) {
		switch(serviceType){
		case GET_CAT_VIDEO:
			// A null result adds nothing. Each property is cast to SoapObject and its Descripcion,
			// Id and VReference fields fill descripcion, idTipo and idVideo.
			if(sopResult == null){return;}
			for (int i = 0; i < sopResult.getPropertyCount(); i++) {
				Video video = new Video();
				Helper.printLog(this, sopResult.getProperty(i));
				SoapObject sopObj = (SoapObject) sopResult.getProperty(i);
				video.descripcion = Helper.safeGetPropertyAsString(sopObj, "Descripcion");
				video.idTipo = Helper.safeGetPropertyAsString(sopObj, "Id");
				video.idVideo = Helper.safeGetPropertyAsString(sopObj, "VReference");
				videosList.add(video);
				Helper.printLog(this, "agregado item "+video.idVideo);
			}
			// The adapter reads videosList directly, so this call is enough for the ListView to
			// show the new rows.
			adapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Long resultCode, ServiceType serviceType) {
		
		
	}
	
}
