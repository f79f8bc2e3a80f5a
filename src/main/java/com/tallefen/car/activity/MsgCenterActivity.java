/*
 * Shows the user's push messages in a list, loading them first from the local message database and
 * then from the server, which saves them back to that database. Each network result ends in a
 * background database task whose onPostExecute calls refreshListViewFromDB, so the list is always
 * rebuilt from the database and pushMessageList is swapped into the adapter each time. Rows are
 * authorization requests with agree and refuse buttons, alarm messages that open a detail screen,
 * or link messages that open a web page. An action mode turns on checkboxes, and the shared
 * selected map, keyed by message uid, feeds server deletion followed by local deletion.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.HandleMsgResponse;
import com.tallefen.car.model.MsgResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.RespState;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.DateTimePickDialogUtil;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgCenterActivity extends BaseActivity {
	/**
	 * Reassigned by every background task that opens the message database and closed again in that
	 * task's finally block, so it only refers to an open database while such a task runs.
	 */
	protected SQLiteDatabase db;
	protected DaoMaster daoMaster;
	protected DaoSession daoSession;
	
	/**
	 * Rebuilt from a fresh session in each database task; the instance made in onCreate is not the
	 * one used by the later reads and writes.
	 */
	protected MessageDao messageDao;
	
	protected ListView listView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Shown instead of swipeRefreshLayout when the loaded list is empty, so pull-to-refresh still
	 * works on an empty screen; both layouts share the same refresh handler.
	 */
	protected SwipeRefreshLayout emptyRefreshLayout;
	
	protected LinearLayout bottomLayout;
	
	/**
	 * True while the action mode is active; getView then shows checkboxes, and a row tap toggles
	 * its checkbox instead of opening the message.
	 */
	protected boolean isEdit = false;
	/**
	 * Keys are message uids. Only true values are ever stored, because unchecking removes the key,
	 * so keySet() is exactly the current selection.
	 */
	protected HashMap<String, Boolean> selected = new HashMap<String, Boolean>();
	
	protected MaterialDialog mProgressDialog;
	
	protected CarWizardUser mCarWizardUser;
	
	/**
	 * Replaced as a whole by each database load and handed to the adapter, which holds the same
	 * list reference.
	 */
	protected List<PushMessage> pushMessageList;
	
	protected ActionMode mMode;
	
	/**
	 * Select-all toggle state for the current action mode; reset in onDestroyActionMode.
	 */
	protected boolean selectAll;
	
	private ListViewAdpter listViewAdapter;
	
	/**
	 * Request code for the alarm detail screen opened from a row tap.
	 */
	public static final int REQUEST_MESSAGE_DETAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		
		ActionBar actionBar = getSupportActionBar();
        
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setElevation(0F);
		
		// The user is loaded before any network call because every request sends its user key.
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		
		// The database is opened and closed here only to build the DAO objects; the actual read
		// happens in refreshListViewFromDB, which opens its own connection.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "messages-db", null);
    	db = helper.getWritableDatabase();
    	daoMaster = new DaoMaster(db);
    	daoSession = daoMaster.newSession();
    	
    	messageDao = daoSession.getMessageDao();
    	db.close();
    	
    	// The unread flag is cleared as soon as the message center opens. Type 10 events are also
    	// handled by onEvent in this class, which clears the same flag and reloads from the
    	// database.
    	PreferenceUtils.setPrefBoolean(this, "HAVE_UNREAD_MSG", false);
    	
    	//清除未读消息标志
    	EventBus.getDefault().post(new MyEvent(10));
		
		// Views must exist before either load, since both callbacks touch the refresh layouts. The
		// cached rows are shown first, and the server fetch then replaces them through the
		// database.
		initWidget();
		refreshListViewFromDB();
    	loadAndRefreshListView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.message_list_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		// The returned ActionMode is kept so that onEvent can end edit mode from outside.
		case R.id.menu_edit:
			//编辑
			mMode = startSupportActionMode(new AnActionModeOfEpicProportions());
			
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);;
			break;
		}
		
		return ret;
	}
	
	private void initWidget() {
		listView = (ListView) findViewById(R.id.msgListView);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.emptyLayout);
		
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		
		swipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
		        R.color.gplus_color_2,
		        R.color.gplus_color_3,
		        R.color.gplus_color_4);
		// Both refresh layouts run the same server fetch, and its onStart shows the spinner on
		// both.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadAndRefreshListView();
			}
		});
		
		emptyRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
		        R.color.gplus_color_2,
		        R.color.gplus_color_3,
		        R.color.gplus_color_4);
		emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadAndRefreshListView();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ItemViewHolder set in getView; its hidden TextViews carry the
				// uid, type, url, creation time and serial of the row's message.
				ListViewAdpter.ItemViewHolder itemViewHolder = (ListViewAdpter.ItemViewHolder) view.getTag();
				// In edit mode the tap only flips the checkbox; the checkbox listener installed in
				// getView then adds the uid to selected or removes it.
				if(isEdit) {
					if(position >= 0) {
						itemViewHolder.checkMsgBox.setChecked(!itemViewHolder.checkMsgBox.isChecked());
					}
				} else {
					// The type is read back from the hidden TextView, where getView wrote
					// String.valueOf(item.getType()), so the parse always sees an integer for a
					// bound row.
					if(PushMessage.isAlarm(Integer.parseInt(itemViewHolder.type.getText().toString()))) {
						//报警消息,跳到报警页面
						PushMessage mMessage = new PushMessage(id);
						// Copies uid, creation time, type and serial from the row into the new
						// message. For alarm rows getView has written the creation time in
						// milliseconds, which this parse needs.
						itemViewHolder.fillMessageWithViewData(mMessage);
						
						Intent intent = new Intent(MsgCenterActivity.this, AlarmDetailActivity.class);
						intent.putExtra("KEY_MESSAGE", mMessage);
						startActivityForResult(intent, REQUEST_MESSAGE_DETAIL);
					} else {
						// Non-alarm rows open a web page only when getView stored a url; rows
						// without one do nothing on tap. The url field is cleared on every bind,
						// so a recycled row cannot reopen an old link.
						if(!TextUtils.isEmpty(itemViewHolder.url.getText().toString())) {
							Intent intent = new Intent(MsgCenterActivity.this, WebContentActivity.class);
							intent.putExtra("TAG_TITLE", "车精灵");
							intent.putExtra("TAG_URL", itemViewHolder.url.getText().toString());
							startActivity(intent);
						}
					}
					
				}
			}

		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			        long id) {
				boolean ret = true;
				
				// A long press acts only outside edit mode. In edit mode it returns false, so the
				// press is not consumed.
				if(!isEdit) {
					ListViewAdpter.ItemViewHolder itemViewHolder = (ListViewAdpter.ItemViewHolder) view.getTag();
					// The selection is reset to just this row's uid. Choosing the edit option
					// keeps that entry, so the action mode opens with this row already checked:
					// onPrepareActionMode sets isEdit, and getView finds selected.get(uid) true
					// and checks the box.
					selected.clear();
					selected.put(itemViewHolder.uid.getText().toString(), true);
					
					new MaterialDialog.Builder(MsgCenterActivity.this)
					.title(getString(R.string.operate_label))
					.items(R.array.delete_list_dialog_lable)
					.itemsCallback(new MaterialDialog.ListCallback() {

						@Override
						public void onSelection(MaterialDialog dialog, View view,
						        int which, CharSequence text) {
							switch(which) {
							case 0:
								//删除
								Set<String> ids = new HashSet<String>(selected.keySet());
								// A copy of the key set is passed, so clearing selected afterwards
								// cannot change the ids being deleted. The progress dialog is
								// shown for this deletion.
								deleteMsg(ids, true);
								break;
								
							case 1:
								//编辑
								mMode = startSupportActionMode(new AnActionModeOfEpicProportions());
								break;
							}
						}
					} )
					.show();
				} else {
					ret = false;
				}
				
				return ret;
			}
			
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
    public boolean onSupportNavigateUp() {
         finish();
         
		 return true;
    }
	
	/**
	 * The first call wraps a new adapter in a swing-in animation adapter with a 300 ms start delay
	 * and attaches it. Later calls only point the adapter at the newest list and notify, so the
	 * animation wrapper is created once.
	 */
	protected void refreshDataSetChanged() {
		if(listViewAdapter == null) {
			listViewAdapter = new ListViewAdpter(MsgCenterActivity.this, pushMessageList);
			
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter =
				    new SwingBottomInAnimationAdapter(listViewAdapter);
			swingBottomInAnimationAdapter.setInitialDelayMillis(300);
			swingBottomInAnimationAdapter.setAbsListView(listView);
				 
			listView.setAdapter(swingBottomInAnimationAdapter);
		} else {
			// listItems is private to the inner class, but Java lets the enclosing class assign it
			// directly.
			listViewAdapter.listItems = pushMessageList;
			listViewAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Reads every stored message on a background thread. Then, on the UI thread, it chooses
	 * between the list and the empty layout and rebinds the adapter.
	 */
	protected void refreshListViewFromDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MsgCenterActivity.this, "messages-db", null);
	         	db = helper.getWritableDatabase();
	         	try{
		         	daoMaster = new DaoMaster(db);
	            	daoSession = daoMaster.newSession();
	            	messageDao = daoSession.getMessageDao();
	            	
	            	// If this throws, pushMessageList keeps its previous value. Before the first
	            	// successful load that value is null, which onPostExecute replaces with an
	            	// empty list.
	            	pushMessageList = messageDao.loadAllMsg();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(db!=null){
						db.close();
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if(null == pushMessageList){
					pushMessageList = new ArrayList<PushMessage>();
				}
				
				// With at least one message the list and bottom bar show and the empty layout
				// hides; with zero messages the reverse happens. For example, after the last
				// message is deleted, the empty pull-to-refresh layout appears.
				if(pushMessageList.size() > 0) {
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					emptyRefreshLayout.setVisibility(View.GONE);
				} else {
					swipeRefreshLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					emptyRefreshLayout.setVisibility(View.VISIBLE);
				}
				
				refreshDataSetChanged();
			}
			
		}.execute();
	}
	
	/**
	 * Fetches messages for the current user key. Results never go straight to the list: they are
	 * saved to the database and read back.
	 */
	protected void loadAndRefreshListView(){
  		CGAppClient.getPushMessage(MsgCenterActivity.this, mCarWizardUser.getmUserKey(), new HttpResponseHandler<MsgResponse>() {

  			@Override
  			public void onStart() {
  				// Both layouts show the spinner because only one of them is visible, depending on
  				// whether the list was empty.
  				swipeRefreshLayout.setRefreshing(true);
  				emptyRefreshLayout.setRefreshing(true);
  			}

  			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					MsgResponse response) {
  				
  				swipeRefreshLayout.setRefreshing(false);
  				emptyRefreshLayout.setRefreshing(false);
  				ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
  			}

  			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, final MsgResponse response) {
  				
  				swipeRefreshLayout.setRefreshing(false);
  				emptyRefreshLayout.setRefreshing(false);
  				if(response != null) {
  					// State 0 is success. Saving runs off the UI thread, and the reload starts
  					// only after the save finishes, so the list includes the new messages.
  					if(response.getState() == 0) {
  						new AsyncTask<Void, Void, Void>() {
  							@Override
  				            protected Void doInBackground(Void... voids) {
  								response.saveInDB(MsgCenterActivity.this);
  								return null;
  				            }
  				            
  							@Override
  				            protected void onPostExecute(Void v) {
  								super.onPostExecute(v);
  								
  								//刷新列表
  								refreshListViewFromDB();
  				            }
  				        }.execute();
  					} else if(response.getState() == RespState.SESSION_TIME_OUT) {
  						// A session timeout is reported through EventBus with the values 22 and 3,
  						// and nothing is saved.
  						EventBus.getDefault().post(
								new MyEvent(
										22,
										3
										)
								);
  					} else  {
  						// Other states show the server's message when it has one, and the generic
  						// network error otherwise.
  						if(!TextUtils.isEmpty(response.getMessage())) {
  							ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.TOP);
  						} else {
  							ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
  						}
  					}
  				} else {
  					ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
  				}
  			}
        });
  	};
	
  	/**
  	 * v is the agree button; its tag_first holds the row's PushMessage set in getView. v itself is
  	 * passed on so that authAgreeRequest can read the holder from tag_second.
  	 */
  	private void showAgreeConfirmDialog(final View v) {
  		PushMessage item = (PushMessage) v.getTag(R.id.tag_first);
  		LayoutInflater inflater = LayoutInflater.from(this);
  		final View view = inflater.inflate(R.layout.confirm_auth_dialog_layout, null);
  		TextView confirmAuthNote = (TextView) view.findViewById(R.id.confirmAuthNote);
  		TextView tipText = (TextView) view.findViewById(R.id.tipText);
  		
  		String ueSn = item.getUeSn();
  		// The wording depends on the message's ueType: "0" gets one confirmation and tip text, and
  		// any other value, including null, gets the other.
  		if("0".equals(item.getUeType())){
  			String confirmStr = "是否确认授权用户"+item.getMessageProducer()+"关注车精灵"+item.getUeSn();
  			String tipStr = "授权关注后该用户"+item.getMessageProducer()+"可以关注机车"+item.getUeSn()+"的轨迹等信息";
  			confirmAuthNote.setText(confirmStr);
  	  		tipText.setText(tipStr);
  		}else{
	  		String confirmStr = "是否确认授权用户"+item.getMessageProducer()+"使用车精灵"+item.getUeSn();
	  		String tipStr = "授权使用后该用户"+item.getMessageProducer()+"可以使用机车"+item.getUeSn()+"的所有功能";
	  		confirmAuthNote.setText(confirmStr);
	  		tipText.setText(tipStr);
  		}
  		
  		final EditText endTimeEditText = (EditText) view.findViewById(R.id.endTimeEditText);
  		// TYPE_NULL keeps the soft keyboard from opening, so the date can only be changed through
  		// the picker opened on click.
  		endTimeEditText.setInputType(InputType.TYPE_NULL);
  		// The default end time is Common.addDayOfTime applied to the current date with 3.
  		endTimeEditText.setText(Common.addDayOfTime(new Date(), 3));
  		endTimeEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from the field's current text and writes the chosen value back
				// into the same field.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						MsgCenterActivity.this, endTimeEditText.getText().toString());
				dateTimePicKDialog.dateTimePicKDialog(endTimeEditText);
			}
		});
  		
		new MaterialDialog.Builder(this)
        .title("操作")
        .customView(view, false)
        .positiveText("确认")
        .negativeText("取消")
        .callback(new MaterialDialog.ButtonCallback() {
        	@Override
            public void onPositive(MaterialDialog dialog) {
        		// The request is sent only when Common.afterCurrentDate accepts the entered time.
        		// Otherwise a toast asks for a time that is not earlier than now, and nothing is
        		// sent.
        		String endTimeStr = endTimeEditText.getText().toString();
        		boolean eq = Common.afterCurrentDate(endTimeStr);
        		if(eq) {
        			authAgreeRequest(v, endTimeStr);
        		} else {
        			ToastUtil.showInfoToast(MsgCenterActivity.this, "不能小于当前时间", ToastUtil.Position.TOP);
        		}
        	}
        	
        	@Override
        	public void onNegative(MaterialDialog dialog) {
        		
        	}
        })
        .show();
  	}
  	
  	/**
  	 * Same flow as the agree dialog but without an end time; confirming calls authRefuseRequest
  	 * with the refuse button.
  	 */
  	private void showRefuseConfirmDialog(final View v) {
  		PushMessage item = (PushMessage) v.getTag(R.id.tag_first);
  		LayoutInflater inflater = LayoutInflater.from(this);
  		View view = inflater.inflate(R.layout.confirm_auth_refuse_dialog_layout, null);
  		String confirmStr = "是否拒绝用户"+item.getMessageProducer()+"对车精灵"+item.getUeSn()+"的授权请求";
  		TextView tv = (TextView) view.findViewById(R.id.confirmAuthNote);
  		tv.setText(confirmStr);
  		
  		new MaterialDialog.Builder(this)
        .title("操作")
        .customView(view, false)
        .positiveText("确认")
        .negativeText("取消")
        .callback(new MaterialDialog.ButtonCallback() {
        	@Override
            public void onPositive(MaterialDialog dialog) {
        		authRefuseRequest(v);
        	}
        	
        	@Override
        	public void onNegative(MaterialDialog dialog) {
        		
        	}
        })
        .show();
  	}
  	
  	/**
  	 * Sends the agree action "1" for the message's uid, with the end time followed by ":00". While
  	 * the request runs, the refuse button is disabled and the agree button shows progress; both
  	 * are restored on either outcome.
  	 */
  	private void authAgreeRequest(View v, String eTime) {
  		final PushMessage item = (PushMessage) v.getTag(R.id.tag_first);
  		final ListViewAdpter.ItemViewHolder itemViewHolder = (ListViewAdpter.ItemViewHolder) v.getTag(R.id.tag_second);
  		CGAppClient.handlePushMessage(this, mCarWizardUser.getmUserKey(), item.getUid(), eTime + ":00", "1",
  				new HttpResponseHandler<HandleMsgResponse>() {

  			@Override
  			public void onStart() {
  				itemViewHolder.refuseBtn.setEnabled(false);
  				itemViewHolder.agreeBtn.setProgress(1);
  			}

  			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					HandleMsgResponse response) {

  				itemViewHolder.refuseBtn.setEnabled(true);
  				itemViewHolder.agreeBtn.setProgress(0);
  				
				if(response != null && null != response.getMessage()) {
					ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.TOP);
				} else {
					ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, HandleMsgResponse response) {

				itemViewHolder.refuseBtn.setEnabled(true);
				itemViewHolder.agreeBtn.setProgress(0);
				
				if(response != null) {
					// On success the message is marked status 1, which takes it out of the type 2,
					// status 0 case in getView. After the database update and reload, the row
					// shows as a normal message instead of the buttons.
					if (response.getState() == 0) {
						ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.BTM);
						//更新UI和数据库
						item.setStatus(1);
						// The content is replaced only when the response carries data; otherwise
						// the old request text stays.
						if (response.getData()!=null) {
							String content = response.getData().getContent();
							item.setContent(content);
						}
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MsgCenterActivity.this, "messages-db", null);
					         	db = helper.getWritableDatabase();
					         	try{
						         	daoMaster = new DaoMaster(db);
					            	daoSession = daoMaster.newSession();
					            	messageDao = daoSession.getMessageDao();
					            	
					            	// update writes the in-memory message back to its stored row.
					            	// The change reaches the list only when refreshListViewFromDB
					            	// reads it again.
					            	messageDao.update(item);
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									if(db!=null){
										db.close();
									}
								}
								
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								
								//刷新列表
								refreshListViewFromDB();
							}
							
						}.execute();
					} else if (response.getState() == RespState.SESSION_TIME_OUT) {
						// A session timeout is posted with the values 9 and 3, and the local
						// message is left unchanged.
						EventBus.getDefault().post(
								new MyEvent(
										9,
										3
										)
								);
					} else {
						// Other states that carry a server message show it in an alert whose
						// confirm button deletes this message, without a progress dialog.
						if (null!=response.getMessage()) {
							showAlertDialogWrapper(response.getMessage(), item);
						} else {
							ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
					}
  				} else {
  					ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
  				}
  			}
		}
  		);
  	}
  	
  	/**
  	 * Sends the refuse action "-1" with an empty end time. The button roles are swapped compared
  	 * with authAgreeRequest: the agree button is disabled while the refuse button shows progress.
  	 */
  	private void authRefuseRequest(View v) {
  		final PushMessage item = (PushMessage) v.getTag(R.id.tag_first);
  		final ListViewAdpter.ItemViewHolder itemViewHolder = (ListViewAdpter.ItemViewHolder) v.getTag(R.id.tag_second);
  		CGAppClient.handlePushMessage(this, mCarWizardUser.getmUserKey(), item.getUid(), "", "-1", new HttpResponseHandler<HandleMsgResponse>() {

  			@Override
  			public void onStart() {
  				itemViewHolder.agreeBtn.setEnabled(false);
  				itemViewHolder.refuseBtn.setProgress(1);
  			}

  			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					HandleMsgResponse response) {

  				itemViewHolder.agreeBtn.setEnabled(true);
  				itemViewHolder.refuseBtn.setProgress(0);
  				
				if(response != null && null != response.getMessage()) {
					ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.TOP);
				} else {
					ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, HandleMsgResponse response) {

				itemViewHolder.agreeBtn.setEnabled(true);
				itemViewHolder.refuseBtn.setProgress(0);
				
				if(response != null) {
					// A refusal is stored with the same status 1 as an agreement, so either way
					// the row leaves the pending-request layout.
					if(response.getState() == 0) {
						ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.BTM);
						//更新UI和数据库
						item.setStatus(1);
						if (response.getData()!=null) {
							String content = response.getData().getContent();
							item.setContent(content);
						}
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MsgCenterActivity.this, "messages-db", null);
					         	db = helper.getWritableDatabase();
					         	try{
						         	daoMaster = new DaoMaster(db);
					            	daoSession = daoMaster.newSession();
					            	messageDao = daoSession.getMessageDao();
					            	
					            	messageDao.update(item);
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									if(db!=null){
										db.close();
									}
								}
								
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								
								//刷新列表
								refreshListViewFromDB();
							}
							
						}.execute();
					} else if(response.getState() == RespState.SESSION_TIME_OUT) {
						EventBus.getDefault().post(
								new MyEvent(
										9,
										3
										)
								);
					} else  {
						if(null!=response.getMessage()) {
							showAlertDialogWrapper(response.getMessage(),item);
						} else {
							ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
					}
				} else {
					ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
				
  					
  			}
        });
  	}
  	
  	/**
  	 * Shows the server's note. Confirming deletes the single message on the server and then
  	 * locally, by the same path as other deletions.
  	 */
  	private void showAlertDialogWrapper(String note,final PushMessage item) {   
		new AlertDialogWrapper.Builder(this) 
		.setTitle(getString(R.string.please_note))
		.setMessage(note)
		.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() { 
					 @Override
					public void onClick(DialogInterface dialog, int which) {
						String uid = item.getUid();
						Set<String> ids = new HashSet<String>();
		        	    ids.add(uid);
		        		deleteMsg(ids, false);
					    dialog.dismiss();
		    	    }  
		}).show();
  } 
  	
  	
  	/**
  	 * Called on every bind, so a recycled button always gets the same mode and colors. The four
  	 * colors are taken from the gplus palette in reverse order.
  	 */
  	private void initActionProcessButton(ActionProcessButton actionProcessButton) {
		actionProcessButton.setMode(ActionProcessButton.Mode.ENDLESS);
	    int colorProgress = getResources().getColor(R.color.gplus_color_4);
	    int colorDoproggresss = getResources().getColor(R.color.gplus_color_3);
	    int colorComplete = getResources().getColor(R.color.gplus_color_2);
	    int colorError = getResources().getColor(R.color.gplus_color_1);
	    actionProcessButton.setColorScheme(colorProgress, colorDoproggresss, colorComplete, colorError);
	}
  	
  	
    /**
     * Deletes the given uids on the server and, only when the server reports state 0, removes them
     * from the local database. The progress dialog is optional because single deletions from the
     * alert skip it.
     */
    protected void deleteMsg(final Set<String> keys, final boolean showDialog) {
		CGAppClient.deletePushMessage(MsgCenterActivity.this, mCarWizardUser.getmUserKey(), keys, new HttpResponseHandler<BaseResponse>() {
			
			@Override
			public void onStart() {
				if(showDialog) {
					dialog("删除中...");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
					BaseResponse response) {
				// cancelDialog checks for null, so it can be called whether or not onStart showed
				// a dialog.
				cancelDialog();
				ToastUtil.showErrorToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
				cancelDialog();
				
				if(response != null) {
					if(response.getState() == 0) {
						// The toast appears right away while the local delete still runs in the
						// background.
						deleteMsgFromDB(keys);
						
						ToastUtil.showSuccessToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.TOP);
					} else if(response.getState() == RespState.SESSION_TIME_OUT) {
						// A session timeout is posted with the values 25 and 3, and the local rows
						// stay.
						EventBus.getDefault().post(
								new MyEvent(
										25,
										3
										)
								);
					} else  {
						if(null!=response.getMessage()) {
							ToastUtil.showInfoToast(MsgCenterActivity.this, response.getMessage(), ToastUtil.Position.TOP);
						} else {
							ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
					}
				} else {
					ToastUtil.showInfoToast(MsgCenterActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}
		});
	}
    
    /**
     * Removes the rows on a background thread. Then, on the UI thread, it empties the selection
     * and reloads the list, so deleted uids cannot linger in selected.
     */
    private void deleteMsgFromDB(final Set<String> ids) {
    	//删除数据库
		//从数据库刷新列表
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MsgCenterActivity.this, "messages-db", null);
	         	db = helper.getWritableDatabase();
	         	try{
		         	daoMaster = new DaoMaster(db);
	            	daoSession = daoMaster.newSession();
	            	messageDao = daoSession.getMessageDao();
	            	//删除
	            	messageDao.deleteMsgByMsgIds(ids);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(db!=null){
						db.close();
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				//清空删除选项列表
				selected.clear();
				//刷新消息列表
				refreshListViewFromDB();
			}
			
		}.execute();
    }
    
    /**
     * The user is re-read from its table on every event before any handling, so later requests use
     * the current user key.
     */
    @Override
	public void onEvent(MyEvent event) {
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		switch(event.getType()) {
		case 1:
			int messagetype = event.getActionID();
			// Action 23 under type 1 leaves edit mode when an action mode exists, then fetches
			// from the server.
			if(23 == messagetype) {
				if(isEdit) {
					if(null!=mMode) {
						// isEdit is set before finish; onDestroyActionMode sets it again and also
						// clears the selection.
						isEdit = false;
						mMode.finish();
						
					}
				}
				
				loadAndRefreshListView();
			}
			
			break;
			
		case 4:
			// Action 22 fetches from the server; action 25 is accepted but does nothing.
			if(22 == event.getActionID()) {
				//刷新消息列表
				loadAndRefreshListView();
			} else if(25 == event.getActionID()) {
			}
			
			break;
			
		//取消未读消息标志
		case 10:
			PreferenceUtils.setPrefBoolean(this, "HAVE_UNREAD_MSG", false);
			
			//刷新列表
			refreshListViewFromDB();
			
			break;
		}
	}
    
    /**
     * Any dialog still showing is dismissed first, so at most one progress dialog is open. The new
     * one is indeterminate and can be cancelled by the user.
     */
    void dialog(String message) {
    	if(mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    	
		mProgressDialog = new MaterialDialog.Builder(this)
				.content(message)
				.progress(true, 0)
				.cancelable(true)
				.show();
	}
    
    /**
     * cancel leaves mProgressDialog set, so a later dialog call still finds it and checks
     * isShowing.
     */
    void cancelDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
    
    /**
     * Binds PushMessage rows. Its list is replaced by refreshDataSetChanged, and it reads and
     * writes the outer selected map and the isEdit flag.
     */
    public class ListViewAdpter  extends BaseAdapter {
		private LayoutInflater listContainer;
		
		private List<PushMessage> listItems;
		
		public ListViewAdpter(Context context, List<PushMessage> data) {
		        listContainer = LayoutInflater.from(context);
		        
		        //init data
		        listItems = data;
		}

		/**
		 * The count comes from the current list, which is never null here because
		 * refreshDataSetChanged is only called after onPostExecute replaces a null list.
		 */
		public int getCount() {
			return listItems.size();
		}
		
		public Object getItem(int position) {
			return listItems.get(position);
		}
		
		/**
		 * The position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder = null; 
		 	if(convertView==null){ 
		 		convertView = listContainer.inflate(R.layout.todo_msg_item, parent, false);
	            itemViewHolder = new ItemViewHolder();
	            
	            itemViewHolder.startMask = convertView.findViewById(R.id.startMask);
	            itemViewHolder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
	            itemViewHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
	            
	            itemViewHolder.authLayout = (LinearLayout) convertView.findViewById(R.id.authLayout);
	            itemViewHolder.requestNote = (TextView) convertView.findViewById(R.id.requestNote);
	            itemViewHolder.refuseBtn =  (ActionProcessButton) convertView.findViewById(R.id.refuseBtn);
	            itemViewHolder.agreeBtn =  (ActionProcessButton) convertView.findViewById(R.id.agreeBtn);
	            
	            itemViewHolder.normalLayout = (LinearLayout) convertView.findViewById(R.id.normalLayout);
	            itemViewHolder.normalTxt = (TextView) convertView.findViewById(R.id.normalTxt);
	            itemViewHolder.rightArrows = (ImageView) convertView.findViewById(R.id.rightArrows);
	 			
	            itemViewHolder.checkMsgLayout = (LinearLayout) convertView.findViewById(R.id.checkMsgLayout);
	            itemViewHolder.checkMsgBox = (CheckBox) convertView.findViewById(R.id.checkMsgBox);
	            
	            itemViewHolder.url = (TextView) convertView.findViewById(R.id.url);
	            itemViewHolder.type = (TextView) convertView.findViewById(R.id.type);
	            itemViewHolder.uid = (TextView) convertView.findViewById(R.id.uid);
	            itemViewHolder.createTimeTxt = (TextView) convertView.findViewById(R.id.createTime);
	            itemViewHolder.ueSnTxt = (TextView) convertView.findViewById(R.id.ueSn);
	            
	 			convertView.setTag(itemViewHolder); 
	 		}else{ 
	 			itemViewHolder = (ItemViewHolder)convertView.getTag();
	 		}
		 	// Only the first row shows startMask. INVISIBLE, rather than GONE, keeps the view's
		 	// space in the other rows.
		 	if(0 == position) {
		 		itemViewHolder.startMask.setVisibility(View.VISIBLE);
		 	} else {
		 		itemViewHolder.startMask.setVisibility(View.INVISIBLE);
		 	}
		 	
		 	if(itemViewHolder.refuseBtn != null) {
		 		initActionProcessButton(itemViewHolder.refuseBtn);
		 	}
		 	
		 	if(itemViewHolder.agreeBtn != null) {
		 		initActionProcessButton(itemViewHolder.agreeBtn);
		 	}
		 	
		 	// The arrow is hidden first on every bind, and alarm or link rows turn it back on
		 	// below, so a recycled row never keeps an arrow it no longer needs.
		 	itemViewHolder.rightArrows.setVisibility(View.GONE);
		 	
		 	final PushMessage item = listItems.get(position);
		 	itemViewHolder.dateTxt.setText(Common.getMDDate(item.getCreateTime()));
		 	itemViewHolder.timeTxt.setText(Common.getHMTime(item.getCreateTime()));
		 	itemViewHolder.uid.setText(item.getUid());
		 	itemViewHolder.ueSnTxt.setText(item.getUeSn());
		 	itemViewHolder.type.setText(String.valueOf(item.getType()));
		 	// recycled rows must not keep the previous item's link
		 	itemViewHolder.url.setText("");
			// Only type 2 messages with status 0 get the agree and refuse layout. Both buttons
			// carry the message in tag_first and this holder in tag_second, for the dialogs and
			// the requests.
			if(item.getType() == 2 && item.getStatus() == 0) {
				itemViewHolder.requestNote.setText(item.getContent());
				
				itemViewHolder.normalLayout.setVisibility(View.GONE);
				itemViewHolder.authLayout.setVisibility(View.VISIBLE);
				
				itemViewHolder.refuseBtn.setTag(R.id.tag_first, item);
				
				itemViewHolder.refuseBtn.setTag(R.id.tag_second, itemViewHolder);
				itemViewHolder.agreeBtn.setTag(R.id.tag_first, item);
				itemViewHolder.agreeBtn.setTag(R.id.tag_second, itemViewHolder);
				
				itemViewHolder.refuseBtn.setOnClickListener(authButtonOnClickListener);
				itemViewHolder.agreeBtn.setOnClickListener(authButtonOnClickListener);
			} else {
				itemViewHolder.normalLayout.setVisibility(View.VISIBLE);
				itemViewHolder.authLayout.setVisibility(View.GONE);
				
				itemViewHolder.normalTxt.setText(item.getContent());
				
				// Alarm rows store the creation time as epoch milliseconds in a hidden field. Only
				// alarm rows write this field, and only alarm taps read it back through
				// fillMessageWithViewData.
				if(PushMessage.isAlarm(item.getType())) {
					itemViewHolder.rightArrows.setVisibility(View.VISIBLE);
					itemViewHolder.createTimeTxt.setText(String.valueOf(item.getCreateTime().getTime()));
				}
				
				if(!TextUtils.isEmpty(item.getUrl())) {
					itemViewHolder.url.setText(item.getUrl());
					
					//显示向右箭头
					itemViewHolder.rightArrows.setVisibility(View.VISIBLE);
				}
			}
			
			if(isEdit) {
				// The listener is removed before setChecked, so a listener left over from the
				// row's previous item cannot fire and change selected for that item.
				itemViewHolder.checkMsgBox.setOnCheckedChangeListener(null);
				
				Boolean isSelect = selected.get(item.getUid());
				
				//显示选择框
				itemViewHolder.checkMsgLayout.setVisibility(View.VISIBLE);
				
				if(isSelect != null && isSelect) {
					itemViewHolder.checkMsgBox.setChecked(true);
				} else {
					// Removing the uid here keeps the map free of false or stale entries.
					selected.remove(item.getUid());
					itemViewHolder.checkMsgBox.setChecked(false);
				}
				
				// The new listener captures this row's item, so toggling updates that uid only.
				itemViewHolder.checkMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							selected.put(item.getUid(), isChecked);
						} else {
							selected.remove(item.getUid());
						}
					}
				});
			} else {
				//隐藏选择框
				itemViewHolder.checkMsgLayout.setVisibility(View.GONE);
			}
		 
		 	return convertView;
		}
		
		/**
		 * Holds the row's views. url, type, uid, createTimeTxt and ueSnTxt hold hidden copies of
		 * message fields that the click handlers read back.
		 */
		public class ItemViewHolder {
			//时间信息
			private View startMask;
			private TextView dateTxt;
			private TextView timeTxt;
			
			//请求消息
			private LinearLayout authLayout;
			private TextView requestNote;
			private ActionProcessButton refuseBtn;
			private ActionProcessButton agreeBtn;
			
			//通知消息
			private LinearLayout normalLayout;
			private TextView normalTxt;
			//右箭头指示
			private ImageView rightArrows;
			
			//改为多选模式
			private LinearLayout checkMsgLayout;
			private CheckBox checkMsgBox;
			
			private TextView url;
			private TextView type;
			private TextView uid;
			private TextView createTimeTxt;
			private TextView ueSnTxt;
			
			/**
			 * Copies the hidden fields into mMessage and skips any view that is null.
			 * createTimeTxt must hold epoch milliseconds and type must hold an integer, or
			 * Long.valueOf or Integer.parseInt throws.
			 */
			public void fillMessageWithViewData(PushMessage mMessage) {
				if (uid!=null) {
					mMessage.setUid(uid.getText().toString());
				}
				if (createTimeTxt!=null) {
					mMessage.setCreateTime(new Date(Long.valueOf(createTimeTxt.getText().toString())));
				}
				if (type!=null) {
					mMessage.setType(Integer.parseInt(type.getText().toString()));
				}
				if (ueSnTxt!=null) {
					mMessage.setUeSn(ueSnTxt.getText().toString());
				}
			}
			
			
		}
	}
    
  	/**
  	 * Shared by all rows. The clicked button's id decides which dialog opens, and the button is
  	 * passed on so its tags reach the request.
  	 */
  	View.OnClickListener authButtonOnClickListener = new View.OnClickListener() {
  		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.refuseBtn:
				//拒绝
				showRefuseConfirmDialog(v);
				
				break;
				
			case R.id.agreeBtn:
				//授权
				showAgreeConfirmDialog(v);
				
				break;
			}
		}
	};
  	
  	/**
  	 * Drives edit mode: creating or preparing the mode sets isEdit and redraws the rows with
  	 * checkboxes, and destroying it clears isEdit, the selection and the select-all flag.
  	 */
  	public final class AnActionModeOfEpicProportions implements ActionMode.Callback {
        /**
         * Item ids for the two menu entries added in onCreateActionMode.
         */
        private static final int SELECT_ALL = 10010;
        private static final int DELETE = 10011;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, SELECT_ALL, Menu.NONE, "全选")
                            .setIcon(R.drawable.ic_action_mark_all),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, DELETE, Menu.NONE, "删除")
                            .setIcon(R.drawable.ic_action_delete),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            
            // Called directly so that edit mode and the checkbox redraw start as soon as the mode
            // is created.
            onPrepareActionMode(mode, menu);
            
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        	isEdit = true;
        	if(listViewAdapter != null) {
        		listViewAdapter.notifyDataSetChanged();
        	}
        	
            // false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item.getItemId() == SELECT_ALL) {
            	// The map is cleared before both branches, so the second tap ends with nothing
            	// selected. For example, with 4 rows the first tap puts 4 uids in selected and the
            	// second tap leaves it empty.
            	selected.clear();
            	
            	// Toggles between select-all and select-none. The flag is reset when the action
            	// mode ends, so each new mode starts from select-none.
            	selectAll = !selectAll ? true : false;
            	
            	if(selectAll) {
            		// Uses the adapter's current list, so only rows already loaded from the
            		// database are selected.
            		int count = listViewAdapter.getCount();
            		
            		for(int i=0; i < count; i++) {
            			PushMessage pushMessage=(PushMessage) listViewAdapter.getItem(i);
            			selected.put(pushMessage.getUid(), true);
            		}
            	}
            	
            	//更新列表
            	listViewAdapter.notifyDataSetChanged();
            } else if(item.getItemId() == DELETE) {
				// The ids are copied out of selected, so later changes to selected do not alter
				// the set that is deleted.
				final Set<String> ids = new HashSet<String>(selected.keySet());
                // The confirmation text is formatted with the number of ids. With none selected, a
                // toast asks the user to choose items first.
                if(ids.size() > 0) {
                	// 确认对话框
    				new AlertDialogWrapper.Builder(MsgCenterActivity.this)
    				.setTitle(getString(R.string.unbind))
    				.setMessage(getString(R.string.confirm_user_del_msg, ids.size()))
    				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
    							 @Override
    							public void onClick(DialogInterface dialog, int which) {
    								deleteMsg(ids, true);
    							    dialog.dismiss();
    				    	    }
    				})
    				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    								
    							}
    						}).show();
    				
                } else {
                	ToastUtil.showInfoToast(MsgCenterActivity.this, "请选择删除项", ToastUtil.Position.TOP);
                }
            }
            
            // Returning true marks every click as handled, including items other than the two
            // added here.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Runs whether the user closes the mode or onEvent finishes it; the rows are then
        	// redrawn without checkboxes.
        	isEdit = false;
        	selected.clear();
        	selectAll = false;
        	
        	if(listViewAdapter != null) {
        		listViewAdapter.notifyDataSetChanged();
        	}
        }
    }
}
