/*
 * Shows the sign-up form for one event and submits the user's answers. onCreate reads the content
 * id, count, title and sign-up window from the launching intent, sets the not-started or stopped
 * state, and starts SignUpDetailLoader, whose fetched field list reaches uiHandler as message 1
 * and becomes a view per recognized field type inside fieldContainer. Tapping the send button
 * validates the ChoiceCallback tag of each field view, then a worker thread uploads any file or
 * photo values, posts the answers and reports back as message 0. Photo and file fields open a
 * camera or gallery picker through PhotoPickerListener, and onActivityResult writes the picked
 * image into the field held by the most recent listener.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.SignUpDetailData;
import com.drabetro.mobile.model.SignUpField;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.cmsview.DrabeTroImageView;
import com.drabetro.mobile.cmsview.DrabeTroListView;
import com.drabetro.mobile.cmsview.EditItemView;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.UploadException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

public class DrabeTroActionSignUpDetail extends DrabeTroAbscractActivity implements View.OnClickListener{
    private TextView sendButton;
    private TextView cancelButton;
    private TextView signSendButton;
    private TextView newsTitleView;
    private TextView joinTotalView;
    private TextView endTimeView;
    private TextView joinWhatView;
    /**
     * Zero means no event was passed; the loader is then never started and the form stays empty.
     */
    private int contentId;
    private int total;
    private int topicId;

    private LinearLayout fieldContainer;
    /**
     * Self reference used by the inner classes and threads as the Context for dialogs, toasts and
     * utility calls.
     */
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Set by the submit worker after a successful post; once true, further taps on the send button
     * only show the already-done alert.
     */
    private boolean alreadySigned=false;
    /**
     * True only when the end time is set and has passed; checked by onClick after alreadySigned
     * and signOpen.
     */
    private boolean activityStopped=false;
    /**
     * Starts true and only becomes false in onCreate when the start time lies in the future.
     */
    private boolean signOpen=true;
    private String title="";
    /**
     * Sign-up window bounds and the current time, all in seconds; zero in signStartTime or
     * signEndTime means no bound was given.
     */
    long signStartTime=0;
    long signEndTime=0;
    long currentTime=0;
    /**
     * Replaced by the loader with the server response; the empty instance created in onCreate is
     * never read for fields.
     */
    SignUpDetailData signUpData;
    ArrayList<SignUpField> signUpFields;
    /**
     * Listener of the image field tapped most recently; onActivityResult writes the picked image
     * into its imageField, so only one picker round can be tracked at a time.
     */
    private PhotoPickerListener photoListener;
    /**
     * Written by the submit worker and read by uiHandler on message 0; null there means the upload
     * or submit threw.
     */
    private SubmitResult submitResult=null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy.
        ActivityRegistry.register(this);
        this.activity=this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        MyRelativeLayout mrl =(MyRelativeLayout)findViewById(R.id.all_layout);
		mrl.setActivity(activity);
		signUpData=new SignUpDetailData();
		this.progressBar=(ProgressBar)this.findViewById(R.id.progressBar_up);
		this.sendButton=(TextView)this.findViewById(R.id.send_btn);         
		this.cancelButton=(TextView)this.findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity,cancelButton,R.string.txicon_goback_btn);
		ThemeIconUtils.setIconText(activity,sendButton,R.string.txicon_rightmenu_btn);
		// The right-hand title-bar button stays hidden on this screen; only the cancel button gets
		// a listener.
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
        this.signSendButton=(TextView)this.findViewById(R.id.signSendBtn);
        signSendButton.setOnClickListener(this);
        // Hidden until uiHandler handles its first message, so the form cannot be sent before the
        // load reports back.
        signSendButton.setVisibility(View.GONE);
        TextView tv=(TextView)this.findViewById(R.id.title_tv);
        tv.setText(this.getString(R.string.ActionSignUp));
        newsTitleView=(TextView)this.findViewById(R.id.news_title);
        joinTotalView=(TextView)this.findViewById(R.id.jion_total);
        endTimeView=(TextView)this.findViewById(R.id.endtime);
        joinWhatView=(TextView)this.findViewById(R.id.jion_what) ;
        joinWhatView.setText(this.getString(R.string.jionAction));
        fieldContainer=(LinearLayout)this.findViewById(R.id.addLinearLayout);
        Intent intent=this.getIntent();
        // Each extra is copied only when non-zero or non-empty, so a missing extra leaves the
        // field at its default of 0 or "".
        if(intent.getIntExtra("contentid",0)!=0){
            contentId=intent.getIntExtra("contentid",0);
        }
        if(intent.getIntExtra("Total", 0)!=0){
            total=intent.getIntExtra("Total", 0);
        }
        if(intent.getIntExtra("Topicid",0)!=0){
            topicId=intent.getIntExtra("Topicid", 0);
        }
        if(!AppUtils.isEmpty(intent.getStringExtra("Title"))){
            title=intent.getStringExtra("Title");
        }
        if(intent.getLongExtra("Signstart", 0)!=0){
        	signStartTime=intent.getLongExtra("Signstart", 0);
        }
        if(intent.getLongExtra("Signend", 0)!=0){
        	signEndTime=intent.getLongExtra("Signend", 0);
        }
        // Converted to seconds because the Signstart and Signend extras are compared in seconds.
        // The end date multiplies by 1000 back to milliseconds, so an end of 1700000000 becomes
        // Date(1700000000000).
        currentTime=System.currentTimeMillis()/1000;
        newsTitleView.setText(title);
        joinTotalView.setText(String.valueOf(total));
        // The not-yet-started check comes first, so it wins over every end-time branch. When
        // signEndTime is 0, currentTime <= 0 is false, so an open-ended sign-up falls through to
        // the blank text.
        if (signStartTime != 0 && currentTime < signStartTime){
        	signOpen=false;
        	endTimeView.setText(this.getString(R.string.ActionNotStart));
        }
        else if(signOpen&&currentTime<=signEndTime){
        	endTimeView.setText(DateUtil.formatDate(new Date(signEndTime*1000))+this.getString(R.string.HadEnd));
        }else if(signOpen&&signEndTime==0){
        	endTimeView.setText(" ");
        }else if(signOpen&&currentTime>signEndTime&&signEndTime!=0){
        	endTimeView.setText(this.getString(R.string.ActionHadStop));
        	this.activityStopped=true;
        }
        
        // The network check and the loader both run off the main thread; the loader reports to
        // uiHandler, which builds the field views on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	if(AppUtils.isNetworkAvailable(activity) && contentId!=0)
				new SignUpDetailLoader().start();
            }
        }).start();
    }	

    @Override
	public void onClick(View v) {   
        // The cancel button and the back key both finish with transition 1.
        switch (v.getId()) {
            case R.id.cancel_btn:
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;
            case R.id.signSendBtn:
               // Read on the main thread before the worker starts; its token is sent with the
               // answers.
               final UserInfo userInfo=AppUtils.getUserInfo(activity);
               // Guards run in a fixed order: already signed, not yet open, stopped, then an empty
               // form, each showing its own alert and stopping the click.
               if(alreadySigned){
            	   AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.ActiovAppHadDone));
                
                   break;	   
               }
               if(!signOpen){
            	   AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.ActionNotStart));
            	   break;
               }
               if(activityStopped){
            	   AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.ActionHadStop));
            	   break;
               }
            	if(fieldContainer.getChildCount()==0){
            		AppUtils.showAlert(activity,this.getString(R.string.WenXinTip), this.getString(R.string.ActionAppNotNull));
            		break;
            	}
            	// Relies on every child of fieldContainer carrying a ChoiceCallback as its view
            	// tag, so the list keeps the on-screen order of the fields.
            	final ArrayList<ChoiceCallback>choiceList=new ArrayList<ChoiceCallback>();
            	 int count = fieldContainer.getChildCount(); 
               for (int i = 0; i <count; i++){             
                   View child = fieldContainer.getChildAt(i); 
                   choiceList.add((ChoiceCallback)child.getTag());
               }
               final int size=choiceList.size();
            	if (size == 0) {
						AppUtils.showAlert(activity, this
								.getString(R.string.WenXinTip), this
								.getString(R.string.ActionAppNotNull));
            	      break;
					
				} else if (!AppUtils.isNetworkAvailable(activity)) {
					AppUtils.showAlert(activity, this
							.getString(R.string.WenXinTip), this
							.getString(R.string.net_isnot_response));
					break;

				} else {
					  // Validation stops at the first failing field, so the user sees one alert
					  // per tap.
					  boolean isHasError = false;
					  for (int i = 0; i < size; i++) {
						  ChoiceCallback choice=choiceList.get(i);
						  // An empty file or photo field is an error only when required, and a path
						  // that no longer exists is reported as an error.
						  if("file".equals(choice.getType())||"photo".equals(choice.getType())){
							  if (!AppUtils.isEmpty(choice.getValue())) {
                          		  File uploadFile=new File(choice.getValue());
                          		  if(uploadFile.exists()){
                          			  float imgSize=MediaFileUtil.getFileSizeMb(uploadFile.getAbsolutePath());
                          		      // A max size of 0 means no limit; otherwise the file passes
                          		      // when its size in MB does not exceed the limit, e.g. 2.5 MB
                          		      // against a limit of 2 gives 0.5 > 0 and the FileIsTooBig
                          		      // alert.
                          		      if(choice.getMaxSize()==0||(choice.getMaxSize()!=0&&(imgSize-choice.getMaxSize()<=0))){

                          		      }else{
                          		    	AppUtils.showAlert(activity, this	 .getString(R.string.WenXinTip),choiceList.get(i).getName()+ this.getString(R.string.FileIsTooBig));
                              			isHasError=true;
                          		      }
                          			}else{
                          			// The path was set when picked but the file is gone; the alert
                          			// names the field.
                          			AppUtils.showAlert(activity, this	 .getString(R.string.WenXinTip),choiceList.get(i).getName()+ this.getString(R.string.network_not_connected_right));
                          			isHasError = true;
                          		}	 
                          		}else if(choice.getRequired()==1){
                          			AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.MustContentNotNull));
                          			isHasError = true;
                          		}
						  }else{
							  // Non-file fields are checked only for emptiness when required; no
							  // format checks are made here.
							  if(choice.getRequired()==1){
								  if (AppUtils.isEmpty(choice.getValue())) {
	                                  AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.MustContentNotNull));
										isHasError = true;
	                              } 
							  }
						  }
						  
						  if (isHasError){
								break;
							
						}
						  
					}
					  if(!isHasError){
						  // Shows progress and disables both buttons while the worker runs;
						  // uiHandler's message 0 re-enables them.
						  progressBar.setVisibility(View.VISIBLE);
	                      cancelButton.setClickable(false);
	                      signSendButton.setClickable(false);
				  new Thread(new Runnable() {
					
					@Override
					public void run() {
						 try {
							 // Reset first so that a throw leaves it null instead of holding the
							 // previous attempt's result.
							 submitResult=null;
							 // Each file or photo value is overwritten with the server file id
							 // returned by uploadFile, so the list passed to addActivity carries
							 // ids instead of local paths. Empty values are left as they are.
							 for (int i = 0; i < size; i++) {
								 ChoiceCallback choice=choiceList.get(i);
								 if("file".equals(choice.getType())||"photo".equals(choice.getType())){
									 if (!AppUtils.isEmpty(choice.getValue())) {
	                              		  File uploadFile=new File(choice.getValue());
	                              		  // Each upload runs in order; if one throws, the rest are
	                              		  // skipped and addActivity is not called.
	                              		  choice.setAnswer(String.valueOf(DrabeTro.getApiClient().uploadFile(uploadFile).getId()));
									 }			 
								 }
							 }
							 // Posts all fields, including non-file answers unchanged, for the
							 // event in contentId.
							 submitResult=DrabeTro.getApiClient().addActivity(contentId,userInfo.getToken(),choiceList);				
				                // A failed result clears alreadySigned, so the user can try again.
				                if(submitResult.isSuccess()){
				             	  alreadySigned=true;		 
			                    } else {
			             	   alreadySigned = false;
			                  }   
					                // Message 0 is sent after a result and from each catch; the
					                // handler tells the outcomes apart only by submitResult.
					                AppUtils.sendMessage(uiHandler, 0);
  
				} catch (AuthException e) {
					e.printStackTrace();
					AppUtils.sendMessage(uiHandler, 0);
				} catch (ApiException e) {
					e.printStackTrace();
					AppUtils.sendMessage(uiHandler, 0);
				} catch (UploadException e) {
					e.printStackTrace();
					AppUtils.sendMessage(uiHandler, 0);
				}
					}
									}).start();
		}
	}

                break;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the cancel button, with the same exit transition.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	      {
	        activity.finish();
	        ShareNavUtils.applyTransition(activity, 1);
	        return true;
	      }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayoutId() {
		// Layout handed to the base activity; the ids looked up in onCreate are read after
		// super.onCreate.
		return R.layout.activity_action_sign_up;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request codes 0 and 1 match openCamera and openGallery.
		if(resultCode==Activity.RESULT_OK){
			// Stays null when decoding fails or the request code is unknown, in which case the
			// field view is left unchanged.
			Bitmap bitmap=null;
			switch(requestCode){
			case 0:
			    try {
                    // The camera writes to the path stored in openCamera, so the image is read
                    // from that path rather than from the result intent; the field takes the path
                    // only when a picture was obtained.
                    bitmap=MediaFileUtil.decodeSampledBitmap(new File(photoListener.cameraPath));
                    if(bitmap!=null) photoListener.imageField.setImagePath(photoListener.cameraPath);
			    }catch (Exception e) {
                }
				break;
			case 1:
				// Gallery results are read from the returned URI rather than a stored path.
				bitmap=getBitmapFromIntent(data);
				break;
			default:
				break;
			}
			if(bitmap!=null){
				// Scaled to the image view's current on-screen size, then marked as holding an
				// image with its delete icon shown.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, photoListener.imageField.getImageView().getWidth(), photoListener.imageField.getImageView().getHeight(), true);
                photoListener.imageField.getImageView().setImageBitmap(scaledBitmap);		
                photoListener.imageField.setHasImage(true);
				photoListener.imageField.getImageViewDel().setVisibility(View.VISIBLE);
			}
		}

		// Called for every result, including cancelled ones, after any field update.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Resolves the returned URI to a file path, tries a thumbnail first and falls back to decoding
     * the file; a failure leaves the result null. The field takes the path only when a bitmap was
     * obtained, so a failed pick keeps its previous path.
     */
    private Bitmap getBitmapFromIntent(Intent data){
		String imagePath = "";
		Bitmap bitmap = null;
		Uri uri = data.getData();
		if (uri != null) {
			// With no URI the path stays "" and is passed on as is.
			imagePath = AppUtils.getPathFromUri(uri, activity);
		}
		try {
			bitmap = MediaFileUtil.getImageThumbnail(activity, imagePath);
			if(AppUtils.isNull(bitmap)){
				bitmap=MediaFileUtil.decodeSampledBitmap(new File(imagePath));
			}
		} catch (Exception e) {
		
		}
		if(bitmap!=null){
			photoListener.imageField.setImagePath(imagePath);
		}
		return bitmap;
	}

    /**
     * Binds one picker dialog to one image field; which 0 opens the camera, 1 the gallery, 2 the
     * clear confirmation, and any other index dismisses the dialog.
     */
    private class PhotoPickerListener implements DialogInterface.OnClickListener {
    private DrabeTroImageView imageField;
    /**
     * File the camera writes to; read by onActivityResult for request code 0.
     */
    private String cameraPath = "";

    public PhotoPickerListener(DrabeTroImageView imageField) {
        this.imageField = imageField;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        switch (which) {
            case 0:
                openCamera(this);
                break;
            case 1:
                openGallery();
                break;
            // Index 2 asks for confirmation before clearing; cancelling leaves the field as it
            // was.
            case 2:
                AlertDialog.Builder clearBuilder = new AlertDialog.Builder(activity);
                clearBuilder.setTitle(getString(R.string.WenXinTip));
                clearBuilder.setMessage(activity.getString(R.string.SureToClearPhoto));
                clearBuilder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing puts back the placeholder, empties the path and hides the
                        // delete icon, so validation then sees the field as empty.
                        imageField.setHasImage(false);
                        imageField.getImageView().setImageBitmap(null);
                        imageField.getImageView().setBackgroundResource(R.drawable.up_img);
                        imageField.setImagePath("");
                        imageField.getImageViewDel().setVisibility(View.GONE);
                    }
                });
                clearBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                clearBuilder.create().show();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Without mounted external storage only a toast is shown and no camera is started.
     */
    private void openCamera(PhotoPickerListener listener) {
        if (!MediaFileUtil.isSdCardMounted()) {
            AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Current time in milliseconds gives each capture its own cache file name.
            String cacheFileName = System.currentTimeMillis() + ".jpg";
            try {
                String cachePath = MediaFileUtil.getCachePath(cacheFileName);
                Uri uriPath = Uri.fromFile(new File(cachePath));
                // The path is kept before launching so that onActivityResult case 0 can find the
                // file; the field keeps its previous path until a picture is taken.
                listener.cameraPath = cachePath;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
            }catch (FileNotFoundException e){

            }
            // If getCachePath throws, the intent has no output location and cameraPath keeps its
            // previous value.
            startActivityForResult(intent, 0);
        }
    }

    private void openGallery() {
        Intent intent=new Intent();
        // API 19 and above use ACTION_OPEN_DOCUMENT, older versions ACTION_GET_CONTENT; the result
        // arrives as request code 1.
        if (Build.VERSION.SDK_INT >= 19){
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,activity.getString(R.string.ChoosePhoto)),1);
    }
}
    /**
     * Built on the main thread when the activity is constructed, so it runs on the main looper.
     * Codes: 0 submit finished, 1 fields loaded, 2 server returned no data.
     */
    private Handler uiHandler = new Handler()
	  {
	    public void handleMessage(Message msg)
	    {
	    	// Runs for every message, so even a load error or an unknown code reveals the send
	    	// button.
	    	signSendButton.setVisibility(View.VISIBLE);
	      switch (msg.what)
	      {
	      // Unknown codes return after showing the button.
	      default:
	        return;
	      case 0:
	      	signSendButton.setVisibility(View.VISIBLE);
	    	progressBar.setVisibility(View.GONE);
	        cancelButton.setClickable(true);
	        signSendButton.setClickable(true);
	       // A successful submit closes the activity, while a failure keeps the form open and
	       // shows the server message (SubmitFailure when the upload or submit threw). The uploads
	       // put server ids in place of the photo and file paths: the fields get their paths back
	       // for the next submit.
	       if(submitResult!=null&&submitResult.isSuccess()){
	    	   AppUtils.showToast(activity,submitResult.getMessage());   
	    	   activity.finish();
	       }else{
	    	   AppUtils.showAlert(activity,getString(R.string.WenXinTip), submitResult==null?getString(R.string.SubmitFailure):submitResult.getMessage());
	    	   for (int i = 0; i < fieldContainer.getChildCount(); i++) {
	    		   View field = fieldContainer.getChildAt(i);
	    		   if (field instanceof DrabeTroImageView) {
	    			   ((DrabeTroImageView) field).setImagePath(((DrabeTroImageView) field).getImagePath());
	    		   }
	    	   }
	          }   
           break;     
	      case 1://获取数据
            	 // A null or empty field list adds no views; a later tap on send then stops at the
            	 // empty-form alert.
            	 if(!AppUtils.isNull(signUpFields)&&signUpFields.size()>0){
            		 int count =signUpFields.size();
            		 	for (int i = 0;i<count;i++) {
            		 		SignUpField field = signUpFields.get(i);
	            			String type = field.getFieldType();
	            			// Each recognized type adds one view whose tag the submit path reads
	            			// back; any other type adds nothing.
	            			if("checkbox".equals(type)){
	            				
	            				final DrabeTroListView itemView=new DrabeTroListView(activity);
	            				// Checkbox fields allow up to the field's max select count, while
	            				// radio and select below allow 1.
	            				itemView.showField(field,field.getMaxSelect(), 0);
	            				AppUtils.fixListViewHeight(itemView.getListView());
		     					fieldContainer.addView(itemView);	
	            				
	            			}else if("file".equals(type)){
	            				final DrabeTroImageView itemView=new DrabeTroImageView(activity);
	            				itemView.setActionSignUpField(field);
	            				itemView.getImageView().setOnClickListener(new View.OnClickListener() {						
	    							@Override
	    							public void onClick(View v) {
	    								photoListener = new PhotoPickerListener(itemView);
                                        if(itemView.isHasImage()){
                                             new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear, photoListener).show();
                                        }else{
                                           new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera, photoListener).show();
                                        }
	    							}
	    						});  
	            				fieldContainer.addView(itemView);
	            			}else if("photo".equals(type)){
	            				final DrabeTroImageView itemView=new DrabeTroImageView(activity);
	            				itemView.setActionSignUpField(field);
	            				itemView.getImageView().setOnClickListener(new View.OnClickListener() {						
	    							@Override
	    							public void onClick(View v) {
	    								photoListener = new PhotoPickerListener(itemView);
                                        if(itemView.isHasImage()){
                                             new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear, photoListener).show();
                                        }else{
                                           new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera, photoListener).show();
                                        }
	    							}
	    						});  
	            				fieldContainer.addView(itemView);
	            			}else if("radio".equals(type)||"select".equals(type)){
	     					final DrabeTroListView itemView=new DrabeTroListView(activity);
	     					itemView.showField(field,1 ,1);
		     				AppUtils.fixListViewHeight(itemView.getListView());
	     					fieldContainer.addView(itemView);	
	            				}else if("text".equals(type)){
	                                final EditItemView itemView=new EditItemView(activity,true);
	                                itemView.setActionSignUpField(field);
	                                fieldContainer.addView(itemView);
	                            }else if("textarea".equals(type)){
	                            	final EditItemView itemView=new EditItemView(activity,false);
	                                itemView.setActionSignUpField(field);
	                                fieldContainer.addView(itemView);
	                            }
            				
            			}
            	 }
	    	break;
	      // Sent by the loader when the server response is null.
	      case 2://错误
             AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
             break;
	      }  

	    }
	  };
	  
	/**
	 * Fetches the sign-up definition for contentId on its own thread and hands the fields to
	 * uiHandler as message 1, or message 2 when the response is null.
	 */
	public class SignUpDetailLoader extends Thread{		     
	
		@Override
		public void run() {
			
			try {	
				signUpData=DrabeTro.getApiClient().getActivitySignup(contentId);
				 if(AppUtils.isNull(signUpData)){
					 AppUtils.sendMessage(uiHandler, 2);
				   }else{
					   	signUpFields=signUpData.getFields();
					    AppUtils.sendMessage(uiHandler,1);
					} 
			} catch (Exception e) {
				// An exception sends no message, so the send button stays hidden and the form
				// empty.
				e.printStackTrace();
			}
		}
		
	}
	
    /**
     * MobclickAgent.onPause and onResume are paired so the analytics session follows this screen.
     */
    public void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    	
    }
    
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
	
	protected void onDestroy(){
		 // Pairs with register in onCreate.
		 ActivityRegistry.unregister(this);
		 // Only a hint to the runtime; the activity is unregistered before the base onDestroy
		 // runs.
		 System.gc();
		super.onDestroy();
	}

}
