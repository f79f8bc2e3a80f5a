package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallefen.car.activity.CommunityActivity;
import com.tallefen.car.activity.MsgCenterActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.ItemView;
import com.dalbetia.car.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

/**
 * The Message tab of MainActivity. Its message-center entry shows the newest stored push message
 * with its time and an unread dot, and opens MsgCenterActivity, which holds the message list; the
 * car-friends entry opens the community (CommunityActivity).
 */
public class CarFriendFragment extends Fragment implements View.OnClickListener {

	private ItemView msgCenterItem;
	private ItemView communityItem;

	private BadgeView msgBadgeView;

	public CarFriendFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_friend, container, false);

		msgCenterItem = (ItemView) view.findViewById(R.id.msgCenterItem);
		communityItem = (ItemView) view.findViewById(R.id.communityItem);

		msgCenterItem.setOnClickListener(this);
		communityItem.setOnClickListener(this);

		// The unread dot sits on the message entry's icon.
		msgBadgeView = new BadgeView(getActivity(), msgCenterItem.getItemImgLayout());

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(R.string.car_friend_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the message center: the flag was cleared there and messages may have
		// been deleted.
		checkUnReadMsg();
		loadLatelyMsg();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEvent(MyEvent event) {
		// Type 10: a push was stored (flag set) or the message center was opened (flag cleared).
		if (event.getType() == 10 && msgCenterItem != null) {
			checkUnReadMsg();
			loadLatelyMsg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msgCenterItem:
				startActivity(new Intent(getActivity(), MsgCenterActivity.class));
				break;
			case R.id.communityItem:
				startActivity(new Intent(getActivity(), CommunityActivity.class));
				break;
		}
	}

	private void checkUnReadMsg() {
		if (getActivity() == null) {
			return;
		}
		boolean haveUnReadMsg = PreferenceUtils.getPrefBoolean(getActivity(), "HAVE_UNREAD_MSG", false);
		if (haveUnReadMsg) {
			// added once only, as MainActivity does for the tab badge
			if (msgBadgeView.getParent() == null) {
				msgBadgeView.beAddToMsgCenter();
			}
		} else {
			msgBadgeView.beRemovedFromViewGroup();
		}
	}

	/**
	 * Reads the newest stored message off the main thread and shows its content and time on the
	 * message entry. With no message the entry is emptied again.
	 */
	private void loadLatelyMsg() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		new AsyncTask<Void, Void, PushMessage>() {

			@Override
			protected PushMessage doInBackground(Void... params) {
				PushMessage pushMessage = null;
				DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(activity, "messages-db", null);
				SQLiteDatabase db = helper.getWritableDatabase();
				try {
					DaoMaster daoMaster = new DaoMaster(db);
					DaoSession daoSession = daoMaster.newSession();
					MessageDao messageDao = daoSession.getMessageDao();
					pushMessage = messageDao.loadLatelyMsg();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return pushMessage;
			}

			@Override
			protected void onPostExecute(PushMessage pushMessage) {
				super.onPostExecute(pushMessage);
				if (getActivity() == null || msgCenterItem == null) {
					return;
				}
				if (pushMessage == null) {
					// every message was deleted: back to the entry's empty default
					((TextView) msgCenterItem.findViewById(R.id.msg_instruction)).setText("");
					((TextView) msgCenterItem.findViewById(R.id.msg_time)).setText("");
					return;
				}
				msgCenterItem.setMsgInstruction(pushMessage.getContent());
				if (pushMessage.getCreateTime() != null) {
					// ItemView.setMsgTime reads this pattern back to show "今天 HH:mm" and the like.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					msgCenterItem.setMsgTime(df.format(pushMessage.getCreateTime()));
				}
			}
		}.execute();
	}
}
