/*
 * Builds chapter rows for one audio book and starts downloads from them. Each row shows the title,
 * date, play count, duration and a price label. A marker appears when the chapter is the one the
 * AudioPlayerManager singleton holds, and the row shows download state from DownloadManager.
 * Tapping the download icon enqueues the chapter at once if its audio URL is known. Otherwise it
 * asks the server through HttpGetAudioUrl, and failures lead to dialogs for buying coins or buying
 * the chapter, where a buy button repeats the request. setBook must be called before rows are
 * bound or clicked, because binding and requests read mBook's id.
 */
package com.renlavex.readernovel.wxaudio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.wxaudio.download.DownloadManager;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioUrl;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.List;

public class AdapterAudioChapterList extends AdapterBaseList<ModelAudioChapter>{
	/**
	 * The book whose chapters are listed; it is compared with the player's book and sent with
	 * every download and URL request.
	 */
	private ModelAudioBook mBook;
	
	public AdapterAudioChapterList(List<ModelAudioChapter> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	class MyViewHolder extends ViewHolder{
    	TextView tvTime;
    	TextView tvTitle;
    	TextView tvPrice;
    	TextView tvPlayCount;
    	TextView tvDuration;
    	
    	TextView tvDownloadState;
    	ImageView ivDownload;
    }

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTime = (TextView)view.findViewById(R.id.tvTime);
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
		holder.tvPlayCount = (TextView)view.findViewById(R.id.tvPlayCount);
		holder.tvDuration = (TextView)view.findViewById(R.id.tvDuration);
		holder.tvDownloadState = (TextView)view.findViewById(R.id.tvDownloadState);
		holder.ivDownload = (ImageView)view.findViewById(R.id.ivDownload);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		final ModelAudioChapter chapter = mItems.get(position);
		holder.tvTitle.setText(chapter.getTitle());
		holder.tvTime.setText(MethodsUtil.formatTimeToString(chapter.getCreateTime(),"yyyy-MM-dd"));
		holder.tvPlayCount.setText(""+chapter.getPlayCount());
		// Duration is in seconds and is split into minutes and seconds, e.g. 125 gives "02:05";
		// minutes are not capped, so 6000 gives "100:00".
		String seconds = String.format("%02d:%02d", chapter.getDuration()/60,chapter.getDuration()%60);
		
		holder.tvDuration.setText(""+seconds);
		// A paid chapter that already has a non-empty audio URL is labelled as bought ("已购"); free
		// chapters (price 0 or below) get an empty label.
		if(chapter.getPrice()>0){
			if(chapter.getAudioUrl().length()>0){
				holder.tvPrice.setText(chapter.getPrice()+"阅币(已购)");
			}else{
				holder.tvPrice.setText(chapter.getPrice()+"阅币");
			}
		}else{
			holder.tvPrice.setText("");
		}
		
		// The now-playing icon needs the player to be non-idle and both the book id and the
		// chapter id to match. The null checks run before the id calls, so an empty player never
		// gets dereferenced.
		if(AudioPlayerManager.getInstance().getState()!=AudioPlayerManager.PlayState.IDLE && AudioPlayerManager.getInstance().getBook()!=null 
				&& mBook.getId()==AudioPlayerManager.getInstance().getBook().getId() 
				&& AudioPlayerManager.getInstance().getChapter()!=null
				&& chapter.getId()==AudioPlayerManager.getInstance().getChapter().getId()){
			holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_section_icon_now, 0);//放在右侧
		}else{
			holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// A chapter known to DownloadManager shows a text state in place of the download icon:
		// "已下载" once finished, "下载中" while still running.
		if(DownloadManager.getInstance().isExist(chapter)){
			holder.tvDownloadState.setVisibility(View.VISIBLE);
			holder.ivDownload.setVisibility(View.GONE);
			if(DownloadManager.getInstance().isDownloadOver(mBook.getId(), chapter)){
				holder.tvDownloadState.setText("已下载");
			}else{
				holder.tvDownloadState.setText("下载中");
			}
		}else{
			holder.tvDownloadState.setVisibility(View.GONE);
			holder.ivDownload.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind, so a recycled row always acts on the chapter it
		// shows now.
		holder.ivDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDownloadRight(chapter);
			}
		});
	}
	
	public ModelAudioBook getBook() {
		return mBook;
	}

	public void setBook(ModelAudioBook book) {
		mBook = book;
	}

	/**
	 * A known audio URL means the chapter can be downloaded without asking the server;
	 * notifyDataSetChanged then redraws the row so it switches to the download state text.
	 */
	private void checkDownloadRight(ModelAudioChapter chapter){
		if(chapter.getAudioUrl()!=null && chapter.getAudioUrl().length()>0){
			DownloadManager.getInstance().addDownloadFile(mBook, chapter);
			notifyDataSetChanged();
			return;
		}
		startGetAudioUrlRequest(chapter);
	}
	
	private void startGetAudioUrlRequest(final ModelAudioChapter chapter){
		// mContext must be an ActivityFrame, because the progress dialog and the later dialogs are
		// shown through it.
		final ActivityFrame activityFrame = (ActivityFrame)mContext;
		activityFrame.showProgressDialog("正在获取数据...",null);
		HttpGetAudioUrl.runTask(chapter.getId(), mBook.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String value,HttpRequestBaseTask<String> task) {
				// Callbacks that arrive after the activity is finishing do nothing, so no dialog
				// touches a closing window.
				if(activityFrame.isFinishing()){
					return;
				}
				activityFrame.dismissProgressDialog();
				HttpGetAudioUrl httpTask = (HttpGetAudioUrl)task;
				// A response for a chapter other than the one asked for is dropped, and this
				// chapter is not enqueued.
				if(httpTask.getChapterId()!=chapter.getId()){
					return;
				}
				// Any extra server message is shown as a toast. When auto-buy is on for this book,
				// a hint is added on where to turn it off.
				if(httpTask.getExt()!=null && httpTask.getExt().length()>0){
					String text = httpTask.getExt();
					if(BusinessUtil.isAutoBuyAudio(mBook.getId())){
						text += ",可到'我的->购买的书'里取消自动购买本书章节";
					}
					MethodsUtil.showToast(text);
				}
				// The URL is stored on the chapter before it is enqueued, so later taps take the
				// direct path in checkDownloadRight.
				chapter.setAudioUrl(value);
				DownloadManager.getInstance().addDownloadFile(mBook, chapter);
				notifyDataSetChanged();
			}
			@Override
			public void responseFailed(ModelHttpFailed value,Object object) {
				if(activityFrame.isFinishing()){
					return;
				}
				activityFrame.dismissProgressDialog();
				String text = value.getValue();
				if(text==null){
					return;
				}
				// An insufficient-balance message gets two choices: the buy-coin dialog, or
				// opening ActivityCheckInWx to collect coins.
				if(text.contains("阅币余额不足")){
					DialogUtil.showTwoButtonDialog(activityFrame, "提示", text,"购买阅币",new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which){
							BusinessUtil.showBuyCoinDialog(activityFrame);
						}
					}, "领取阅币",new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which){
							activityFrame.startActivity(new Intent(activityFrame,
									ActivityCheckInWx.class));
						}
					}, true);
				}else if(text.contains("需要")&&text.contains("阅币")){//弹出提示框选择是否自动购买后续章节
					final Dialog dialog = new Dialog(activityFrame, R.style.dialog_1);
					View view = LayoutInflater.from(activityFrame).inflate(R.layout.wx_audio_view_dialog_buy_chapter_prompt, null);
					// The dialog is the screen width less 40dp, e.g. 1080px at density 3 gives
					// 960px.
					int width = MethodsUtil.getScreenWidth()-(int)(40*MethodsUtil.getScreenDensity());
					dialog.addContentView(view,new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT));
					dialog.setCanceledOnTouchOutside(false);
					TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
					final TextView tvAutoBuy = (TextView)view.findViewById(R.id.tvAutoBuy);
					tvAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selector, 0, 0, 0); //设置左侧的勾选框图片
					Button btnBuyChapter = (Button)view.findViewById(R.id.btnBuyChapter);
					Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
					// The server text speaks of listening ("收听"); here it is reworded to
					// downloading ("下载").
					tvMessage.setText("\n"+text.replace("收听", "下载")+"\n");
					tvAutoBuy.setText("播放时自动购买后续章节");
					tvAutoBuy.setSelected(BusinessUtil.isAutoBuyAudio(mBook.getId()));
					tvAutoBuy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tvAutoBuy.setSelected(!tvAutoBuy.isSelected());
							// Each toggle is saved at once through BusinessUtil, whether or not
							// the user then buys.
							BusinessUtil.setAutoBuyAudio(mBook,tvAutoBuy.isSelected());
						}
					});
					btnBuyChapter.setVisibility(View.VISIBLE);
					btnBuyChapter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The buy button records a one-time purchase flag and repeats the same
							// URL request for this chapter.
							PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyAudioChapterOnce", true);
							startGetAudioUrlRequest(chapter);
						}
					});
					
					btnCancel.setText("取消");
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else{
					DialogUtil.showOneButtonDialog(activityFrame, "提示",""+ value.getValue(),
							"知道了", null,true);
				}
			}
			
			@Override
			public void responseSuccess(String result) {
				
			}
			
			@Override
			public void responseException(Exception e,Object object) {
				if(activityFrame.isFinishing()){
					return;
				}
				activityFrame.dismissProgressDialog();
				// Exceptions show their message; ""+ turns a null message into the text "null" and
				// avoids a null argument.
				DialogUtil.showOneButtonDialog(activityFrame, "提示", ""+e.getMessage(),
						"知道了", null,true);
			}
		});
	}
	

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_list;
	}
}
