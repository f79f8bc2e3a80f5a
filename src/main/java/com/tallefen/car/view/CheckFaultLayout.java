/*
 * Runs a vehicle self-check screen with six fault groups, numbered 1 to 6. Each group row has an
 * icon, a name, a spinner and a fault mark. When Bluetooth is connected, the check button resets
 * the screen and asks the delegate to send the check command; the host later passes the results to
 * showCheckResult. Two main-thread handlers then replay those results as a timed animation:
 * mHandler moves from group to group, and faultItemCheckHandler steps through each group's items
 * while updating the fault count, the animated score and the title colour. After group 6 the
 * result text appears, the rows become clickable and the delegate gets finishCheck; showLastFault
 * shows saved results at once without a replay.
 */
package com.tallefen.car.view;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.FaultItemState;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inflated from XML, so its child views exist only from onFinishInflate on; every other method
 * uses the fields bound there.
 */
public class CheckFaultLayout extends LinearLayout implements View.OnClickListener {
	
	
	/**
	 * Host callbacks. Every use is null-checked, so the view runs without one but then never
	 * reports a finished check and opens no details.
	 */
	CheckFaultLayoutDelegate delegate;
	
	RelativeLayout faultTitle;
	
	LinearLayout checkLayout1;
	LinearLayout checkLayout2;
	
	TextView scoreText;
	TextView checkResultText;
	TextView showFaultText;
	
	TextView faultCategory;
	TextView faultItem;
	ProgressBar loadProgress;
	
	Button checkBtn;
	
	LinearLayout dianchiLayout;
	LinearLayout dianjiLayout;
	LinearLayout kongzhiqiLayout;
	LinearLayout shabaLayout;
	LinearLayout zhuanbaLayout;
	LinearLayout tongxunLayout;
	
	ImageView dianchiImg;
	ImageView dianjiImg;
	ImageView kongzhiqiImg;
	ImageView shabaImg;
	ImageView zhuanbaImg;
	ImageView tongxunImg;
	
	TextView dianchiText;
	TextView dianjiText;
	TextView kongzhiqiText;
	TextView shabaText;
	TextView zhuanbaText;
	TextView tongxunText;
	
	ImageView dianchiFaultImg;
	ImageView dianjiFaultImg;
	ImageView kongzhiqiFaultImg;
	ImageView shabaFaultImg;
	ImageView zhuanbaFaultImg;
	ImageView tongxunFaultImg;
	
	MyProgressWheel dianchiProgress;
	MyProgressWheel dianjiProgress;
	MyProgressWheel kongzhiqiProgress;
	MyProgressWheel shabaProgress;
	MyProgressWheel zhuanbaProgress;
	MyProgressWheel tongxunProgress;
    
	
	/**
	 * Shown score as a fraction of 1, and the start value of the next score animation; 1F stands
	 * for 100.
	 */
	float currentScore=1F;
	/**
	 * Title colour where the last colour animation stopped, so the next animation starts from the
	 * colour on screen.
	 */
	int currentColorValue;
	
	/**
	 * Position in the current group's item list. Both handlers share it, and mHandler resets it to
	 * 0 before each group.
	 */
	int index=0;
	
	/**
	 * Group being replayed. It is set from the first message of each group and reused by the later
	 * empty messages, which carry no object.
	 */
	FaultState faultState;
	/**
	 * Next value for loadProgress: 1 for group 1, up to 6; startCheckState resets it.
	 */
	int checkProgress=1;
	
	Vibrator mVibrator01;
	

	/**
	 * Results keyed by group id 1 to 6. showCheckResult or showLastFault must set it before a row
	 * click reaches showFaultWeb.
	 */
	Map<Integer,FaultState> faultStateMap;
	
	/**
	 * Delay in milliseconds before every replay step, taken from showCheckResult.
	 */
	int animationTime;
	
	
	/**
	 * Group stepper. Message what n (1 to 6) hands group n to faultItemCheckHandler, and any other
	 * value ends the run. faultItemCheckHandler sends faultTypeId+1 when a group is done, so the
	 * chain expects a map entry for every key from 1 to 6.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				
				// The spinners have been spinning since onFinishInflate; only alpha decides which
				// one is seen.
				dianchiProgress.animate().alpha(1).start();
				 
				FaultState faultState1=faultStateMap.get(1);
				// The message is obtained from mHandler, but sendMessageDelayed on
				// faultItemCheckHandler sets the target again, so it reaches the item handler.
				Message message1=mHandler.obtainMessage();
				message1.obj=faultState1;
				
				// Each new group starts at its first item.
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message1,animationTime);
				
				break;
			case 2:
				
				dianchiProgress.animate().alpha(0).start();
				dianjiProgress.animate().alpha(1).start();
				
				FaultState faultState2=faultStateMap.get(2);
				Message message2=mHandler.obtainMessage();
				message2.obj=faultState2;
				
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message2,animationTime);
				
				break;
            case 3:
				
            	dianjiProgress.animate().alpha(0).start();
            	kongzhiqiProgress.animate().alpha(1).start();
				
            	FaultState faultState3=faultStateMap.get(3);
				Message message3=mHandler.obtainMessage();
				message3.obj=faultState3;
				
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message3,animationTime);
				
				break;
				
            case 4:
				
            	kongzhiqiProgress.animate().alpha(0).start();
            	shabaProgress.animate().alpha(1).start();
				
            	FaultState faultState4=faultStateMap.get(4);
				Message message4=mHandler.obtainMessage();
				message4.obj=faultState4;
				
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message4,animationTime);
				
				break;
				
            case 5:
				
            	shabaProgress.animate().alpha(0).start();
            	zhuanbaProgress.animate().alpha(1).start();
				
            	FaultState faultState5=faultStateMap.get(5);
				Message message5=mHandler.obtainMessage();
				message5.obj=faultState5;
				
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message5,animationTime);
				
				break;
				
            case 6:
				
            	zhuanbaProgress.animate().alpha(0).start();
            	tongxunProgress.animate().alpha(1).start();
				
            	FaultState faultState6=faultStateMap.get(6);
				Message message6=mHandler.obtainMessage();
				message6.obj=faultState6;
				
				index=0;
				loadProgress.setProgress(checkProgress);
				checkProgress++;
				
				faultItemCheckHandler.sendMessageDelayed(message6,animationTime);
				
				break;

			// Reached with what 7 once group 6 is done.
			default:
				
            	tongxunProgress.animate().alpha(0).start();
            	
            	checkLayout2.animate().alpha(0).start();
            	loadProgress.animate().alpha(0).start();
            	
            	// The result text is parsed from the digits scoreText shows now, not from
            	// FAULT_SIZE.
            	showFinalCheckResult(scoreText.getText().toString());
            	
            	// Rows become clickable only now, when faultStateMap holds this run's results.
            	faultItemClickEnable(true);
        		showFaultText.setClickable(true);
            	
            	 if(delegate!=null)delegate.finishCheck(FAULT_SIZE, scoreText.getText().toString(), faultStateMap);
				break;
			}
			
			
		};
	};
	
	
	
	
	/**
	 * Number of groups with a fault in the current run; startCheckState resets it to 0.
	 */
	int FAULT_SIZE=0;
	
    /**
     * Item stepper. Each message shows one item of faultState and posts the next step, until the
     * list is used up; then it hands control back to mHandler.
     */
    Handler faultItemCheckHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		checkLayout2.setVisibility(View.VISIBLE);
    		FaultState msgObj=(FaultState)msg.obj;
    		
    		// Only the first message of a group carries an object, so the fault count and the
    		// score change once per group.
    		if(msgObj!=null){
    			faultState=msgObj;
    			if(faultState.isHaveFault()){
        			FAULT_SIZE++;
        			// Integer division: 1 faulty group gives 5*100/6 = 83, 2 give 66, 3 give 50
        			// and 6 give 0.
        			int score=(6-FAULT_SIZE)*100/6;
        			setScore(score,500);
        		}
    		}
    		
    		String faultTypeName=faultState.getFaultTypeName();
    		faultCategory.setText(getResources().getString(R.string.fault_scanning, faultTypeName));
    		
    		List<FaultItemState> list=faultState.getFaultItemList();
    		// A group with an empty item list moves on to the next group after one delay.
    		if(index<list.size()){
    			FaultItemState item=list.get(index);
    			faultItem.setText(item.getItemState());
    			showFault(faultState,item);
    			
    			index++;
    			
        		// An empty message has a null obj, so the next call reuses the faultState field.
        		faultItemCheckHandler.sendEmptyMessageDelayed(0, animationTime);
    		}else{
    			// Ids 1 to 5 go on to the next group; id 6 sends 7, which falls to mHandler's
    			// default case.
    			mHandler.sendEmptyMessageDelayed(faultState.getFaultTypeId()+1, animationTime);
    		}

    	}
    	
    };


	public CheckFaultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	public CheckFaultLayout(Context context) {
		super(context);
		
	}
	
	/**
	 * Binds every child view, fills the six rows and sets the starting colour. It also leaves the
	 * rows unclickable until results exist.
	 */
	@Override
	protected void onFinishInflate() {
		
		mVibrator01 =(Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

		faultTitle=(RelativeLayout)findViewById(R.id.faultTitle);
		checkLayout1=(LinearLayout)findViewById(R.id.checkLayout1);
		checkLayout2=(LinearLayout)findViewById(R.id.checkLayout2);

		checkLayout1.setVisibility(View.VISIBLE);
		checkLayout2.setVisibility(View.GONE);
		
		faultTitle.setBackgroundColor(getResources().getColor(R.color.new_dark_blue));
		
		scoreText=(TextView)findViewById(R.id.scoreText);
		checkResultText=(TextView)findViewById(R.id.checkResultText);
		
		showFaultText=(TextView)findViewById(R.id.showFaultText);
		showFaultText.setOnClickListener(this);
		
		faultCategory=(TextView)findViewById(R.id.faultCategory);
		faultItem =(TextView)findViewById(R.id.faultItem);

		loadProgress=(ProgressBar)findViewById(R.id.loadProgress);
		
		checkBtn=(Button)findViewById(R.id.checkBtn);
		checkBtn.setOnClickListener(this);
		
		dianchiLayout=(LinearLayout)findViewById(R.id.dianchiLayout);
		// Each row reuses the same inner ids, so a lookup on the row layout finds that row's own
		// views.
		dianchiImg=(ImageView)dianchiLayout.findViewById(R.id.faultImg);
		dianchiText=(TextView)dianchiLayout.findViewById(R.id.faultGroup);
		dianchiFaultImg=(ImageView)dianchiLayout.findViewById(R.id.isFaultImg);
		dianchiProgress=(MyProgressWheel)dianchiLayout.findViewById(R.id.pw_spinner);
		
		dianchiLayout.setOnClickListener(this);
		dianchiProgress.spin();
		
		dianchiText.setText("电池");
		dianchiImg.setImageResource(R.drawable.dianchi);
		
		
		dianjiLayout=(LinearLayout)findViewById(R.id.dianjiLayout);
		dianjiImg=(ImageView)dianjiLayout.findViewById(R.id.faultImg);
		dianjiText=(TextView)dianjiLayout.findViewById(R.id.faultGroup);
		dianjiFaultImg=(ImageView)dianjiLayout.findViewById(R.id.isFaultImg);
		dianjiProgress=(MyProgressWheel)dianjiLayout.findViewById(R.id.pw_spinner);
		
		dianjiLayout.setOnClickListener(this);
		dianjiProgress.spin();
		
		dianjiText.setText("电机");
		dianjiImg.setImageResource(R.drawable.dianji);
		
		
		kongzhiqiLayout=(LinearLayout)findViewById(R.id.kongzhiqiLayout);
		kongzhiqiImg=(ImageView)kongzhiqiLayout.findViewById(R.id.faultImg);
		kongzhiqiText=(TextView)kongzhiqiLayout.findViewById(R.id.faultGroup);
		kongzhiqiFaultImg=(ImageView)kongzhiqiLayout.findViewById(R.id.isFaultImg);
		kongzhiqiProgress=(MyProgressWheel)kongzhiqiLayout.findViewById(R.id.pw_spinner);
		
		kongzhiqiLayout.setOnClickListener(this);
		kongzhiqiProgress.spin();
		
		kongzhiqiText.setText("控制器");
		kongzhiqiImg.setImageResource(R.drawable.kongzhiqi);
		
		
		shabaLayout=(LinearLayout)findViewById(R.id.shabaLayout);
		shabaImg=(ImageView)shabaLayout.findViewById(R.id.faultImg);
		shabaText=(TextView)shabaLayout.findViewById(R.id.faultGroup);
		shabaFaultImg=(ImageView)shabaLayout.findViewById(R.id.isFaultImg);
		shabaProgress=(MyProgressWheel)shabaLayout.findViewById(R.id.pw_spinner);
		
		shabaLayout.setOnClickListener(this);
		shabaProgress.spin();
		
		shabaText.setText("刹把");
		shabaImg.setImageResource(R.drawable.shaba);
		
		
		zhuanbaLayout=(LinearLayout)findViewById(R.id.zhuanbaLayout);
		zhuanbaImg=(ImageView)zhuanbaLayout.findViewById(R.id.faultImg);
		zhuanbaText=(TextView)zhuanbaLayout.findViewById(R.id.faultGroup);
		zhuanbaFaultImg=(ImageView)zhuanbaLayout.findViewById(R.id.isFaultImg);
		zhuanbaProgress=(MyProgressWheel)zhuanbaLayout.findViewById(R.id.pw_spinner);
		
		zhuanbaLayout.setOnClickListener(this);
		zhuanbaProgress.spin();
		
		zhuanbaText.setText("转把");
		zhuanbaImg.setImageResource(R.drawable.zhuanba);
		
		
		tongxunLayout=(LinearLayout)findViewById(R.id.tongxunLayout);
		tongxunImg=(ImageView)tongxunLayout.findViewById(R.id.faultImg);
		tongxunText=(TextView)tongxunLayout.findViewById(R.id.faultGroup);
		tongxunFaultImg=(ImageView)tongxunLayout.findViewById(R.id.isFaultImg);
		tongxunProgress=(MyProgressWheel)tongxunLayout.findViewById(R.id.pw_spinner);
		
		tongxunLayout.setOnClickListener(this);
		tongxunProgress.spin();
		
		tongxunText.setText("总线");
		tongxunImg.setImageResource(R.drawable.tongxun);
		
		// The colour animation starts from the colour used for a full score.
		currentColorValue=getResources().getColor(R.color.fault_color1);
		
		// This must come after the setOnClickListener calls above, because setting a listener
		// makes a view clickable.
		faultItemClickEnable(false);
		
	}

	/**
	 * Puts the idle screen back to a full score with no animation. Both controls become visible
	 * but stay unclickable.
	 */
	public void init() {
		setScore(100,0);
		
		checkBtn.setVisibility(View.VISIBLE);
		checkBtn.setAlpha(1);
		checkBtn.setClickable(false);
		
		showFaultText.setVisibility(View.VISIBLE);
		showFaultText.setAlpha(1);
		showFaultText.setClickable(false);

		checkLayout1.setVisibility(View.VISIBLE);
		checkLayout1.setAlpha(1);
		
		checkResultText.setText("享受智能车况自检");
		checkResultText.setAlpha(1);
		
	}
	
	
	/**
	 * Shows saved results without a replay. A score of "111" is drawn as 100 but keeps the idle
	 * prompt in showStateText. Any other value must parse as an int, or Integer.parseInt throws
	 * NumberFormatException. lastTimeStr is not read here.
	 */
	public void showLastFault(String lastScore,String lastTimeStr,Map<Integer,FaultState> lastFaultStateMap){
		
		if("111".equals(lastScore)){
			setScore(100,500);
		}else{
			setScore(Integer.parseInt(lastScore),500);
		}
		
		showFinalCheckResult(lastScore);		
		
		
		showLastFaultDetail(lastFaultStateMap);
		
	}
	
	
	private void faultItemClickEnable(boolean clickEnable){
		tongxunLayout.setClickable(clickEnable);
		zhuanbaLayout.setClickable(clickEnable);
		shabaLayout.setClickable(clickEnable);
		kongzhiqiLayout.setClickable(clickEnable);
		dianjiLayout.setClickable(clickEnable);
		dianchiLayout.setClickable(clickEnable);
	}

	/**
	 * Copies the saved map, so a later clear in startCheckState leaves the caller's map alone.
	 * Then it marks each group by its overall fault flag. A null map leaves the rows unclickable
	 * and the marks unchanged.
	 */
	private void showLastFaultDetail(Map<Integer,FaultState> lastFaultStateMap){
		
		if(lastFaultStateMap!=null){
			faultStateMap=new HashMap<Integer,FaultState>(lastFaultStateMap);
			faultItemClickEnable(true);
			
			Iterator iter = lastFaultStateMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry entry = (Map.Entry) iter.next(); 
			    FaultState faultState = (FaultState) entry.getValue(); 
			    showFault(faultState);
			}
		}
		
	}
	
	 /**
	  * Starts a check only while Bluetooth is connected. Otherwise it shows a warning toast and
	  * leaves the screen as it is.
	  */
	 public void startCheckFault(View v,boolean isVibrator){

	       // A faded-out view, such as the button during a run after hideCheckLayout1, ignores the
	       // call; a null view skips this test.
	       if (v != null && v.getAlpha() != 1) return;
	       if (isVibrator) {
	          mVibrator01.vibrate(50);
	       } else {
	          // A call without vibration makes the check button clickable and keeps the fault text
	          // unclickable.
	          checkBtn.setClickable(true);
	          showFaultText.setClickable(false);
	       }
	 
	       if (!BluetoothProxy.getInstance().isConnected())
	          ToastUtil.showWarnToast(getContext(),"蓝牙连接中...", ToastUtil.Position.TOP);
	       else {
	           startCheckState();
	           // The results come back later through showCheckResult.
	           if (delegate != null) delegate.sendCheckCommand(false);
	       }
	 }
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.showFaultText:

		   // Ignored while the text is faded out.
		   if(v!=null && v.getAlpha()!=1 ) return;

	       // Both arguments are null here; the delegate decides which list to show.
	       if (delegate != null) delegate.startFaultList(null, null);
	       
			break;
	
		case R.id.checkBtn:
			
			startCheckFault(v,true);
			
			break;
	
            // Row ids map to group ids 1 to 6 in the same order that showFault uses.
            case R.id.dianchiLayout:
    	
                 if (delegate != null) showFaultWeb(1);
                  break;
            case R.id.dianjiLayout: 

                 if (delegate != null) showFaultWeb(2);
                 break;
            case R.id.kongzhiqiLayout: 

                 if (delegate != null) showFaultWeb(3);
                 break;
            case R.id.shabaLayout: 

                 if (delegate != null) showFaultWeb(4);
                 break;
            case R.id.zhuanbaLayout: 

                 if (delegate != null) showFaultWeb(5);
                 break;
            case R.id.tongxunLayout: 

                 if (delegate != null) showFaultWeb(6);
                 break;

		default:
			break;
		}
		
	}

    /**
     * Opens details for one group when the map holds it. Rows become clickable only after results
     * are stored, so the map is set by then.
     */
    private void showFaultWeb(int faultType){

        if(delegate==null) return;

        FaultState faultState=faultStateMap.get(faultType);

        if(faultState!=null) delegate.showFaultByWeb(faultState);
    }

	
	/**
	 * Only fades these views. They stay VISIBLE and still receive clicks, which is why the click
	 * paths check alpha.
	 */
	private void hideCheckLayout1(){

        checkBtn.animate().alpha(0).start();
        checkResultText.animate().alpha(0).start();
        showFaultText.animate().alpha(0).start();
        checkLayout1.animate().alpha(0).start();
	}
	
	/**
	 * Clears the stored map in place. When that map is the instance handed to showCheckResult, the
	 * caller's map is emptied too.
	 */
	public void startCheckState(){
		
		if (faultStateMap != null)faultStateMap.clear();
			
        // The map is cleared first, so a row click during the run finds no entry.
        hideCheckLayout1();

        checkLayout2.setVisibility(View.VISIBLE);
        checkLayout2.animate().alpha(1).start();
        
        faultCategory.setText("");
        faultItem.setText("");

        dianchiProgress.setVisibility(View.VISIBLE); 
        loadProgress.setProgress(0);
        loadProgress.animate().alpha(1).start();
        
        // loadProgress restarts at 1 for the group 1 step.
        checkProgress=1;
        
        faultItemClickEnable(false);

        hideFaultImg();
        
        FAULT_SIZE=0;
        // The score jumps back to 100 without animation for the new run.
        setScore(100,0);
	}
	
	public void reset() {
		
	
	}


	/**
	 * Animates the number and the title colour together over animatorDuration milliseconds; 0
	 * applies both at once. Scores of 100 and above use the first colour, 61 to 99 the second, and
	 * 60 or below the third. For example, 83 and 66 get the second colour, and 50 gets the third.
	 */
	public void setScore(int score,int animatorDuration){
		
	   ValueAnimator animation=ValueAnimator.ofFloat(currentScore, score/100F);
       animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
           public void onAnimationUpdate(ValueAnimator animation) {
        	  Float currentValue=(Float) animation.getAnimatedValue();
        	  
        	  // currentValue is a fraction, so 0.5 shows as 50.
        	  scoreText.setText(""+(int)(currentValue*100)); 
        	  currentScore=currentValue;
               
           }
       });

	   int targetColor=getResources().getColor(R.color.fault_color1);
	   if(score<100 && score>60)
		   targetColor=getResources().getColor(R.color.fault_color2);
	   else if(score<=60)
		   targetColor=getResources().getColor(R.color.fault_color3);

	   ValueAnimator colorAnim = ValueAnimator.ofInt(currentColorValue, targetColor);
	   colorAnim.setEvaluator(new ArgbEvaluator());
	   colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		   @Override
		   public void onAnimationUpdate(ValueAnimator animation) {
			   currentColorValue = (Integer) animation.getAnimatedValue();
			   faultTitle.setBackgroundColor(currentColorValue);
			   
			   checkBtn.setTextColor(currentColorValue);
			   
			   // Keeps the host's status bar the same colour as the title.
			   if(delegate!=null)delegate.updateStatusBarColor(currentColorValue);
			   
		   }
	   });

	   AnimatorSet animatorSet = new AnimatorSet();
	   animatorSet.play(colorAnim).with(animation);
	   animatorSet.setDuration(animatorDuration);
	   animatorSet.start();

	}
	
    /**
     * Stores the map by reference and, after one delay, starts the replay at group 1; a null map
     * is ignored.
     */
    public void showCheckResult(Map<Integer,FaultState> faultStateMap,int animationTime){
		
		if(faultStateMap!=null){
			this.faultStateMap=faultStateMap;
			this.animationTime=animationTime;

			mHandler.sendEmptyMessageDelayed(1, this.animationTime);
		}
		
	}
	
	/**
	 * Marks a group from its overall fault flag, for saved results; ids outside 1 to 6 are
	 * ignored.
	 */
	private void showFault(FaultState faultState){
		 
		switch (faultState.getFaultTypeId()) {
		
		case 1:
			
			if(faultState.isHaveFault()) 
				showImg(dianchiFaultImg,R.drawable.have_fault);
			else 
				showImg(dianchiFaultImg,R.drawable.no_fault);
				
			break;
		case 2:
			
			if(faultState.isHaveFault()) 
				showImg(dianjiFaultImg,R.drawable.have_fault);
			else 
				showImg(dianjiFaultImg,R.drawable.no_fault);

			break;
		case 3:
			
			if(faultState.isHaveFault()) 
				showImg(kongzhiqiFaultImg,R.drawable.have_fault);
			else 
				showImg(kongzhiqiFaultImg,R.drawable.no_fault);
			
			break;
		case 4:
			
			if(faultState.isHaveFault()) 
				showImg(shabaFaultImg,R.drawable.have_fault);
			else 
				showImg(shabaFaultImg,R.drawable.no_fault);
			
			break;
		case 5:
			
			if(faultState.isHaveFault()) 
				showImg(zhuanbaFaultImg,R.drawable.have_fault);
			else 
				showImg(zhuanbaFaultImg,R.drawable.no_fault);
			
			break;
		case 6:
			
			if(faultState.isHaveFault()) 
				showImg(tongxunFaultImg,R.drawable.have_fault);
			else 
				showImg(tongxunFaultImg,R.drawable.no_fault);
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Marks a group from one item during the replay, where getIsFault 1 means a fault. Each item
	 * overwrites the mark, so the group's last item decides what stays on screen.
	 */
	private void showFault(FaultState faultState,FaultItemState item){
		 
		switch (faultState.getFaultTypeId()) {
		
		case 1:
			
			if(item.getIsFault()==1) 
				showImg(dianchiFaultImg,R.drawable.have_fault);
			else 
				showImg(dianchiFaultImg,R.drawable.no_fault);
				
			break;
		case 2:
			
			if(item.getIsFault()==1) 
				showImg(dianjiFaultImg,R.drawable.have_fault);
			else 
				showImg(dianjiFaultImg,R.drawable.no_fault);

			break;
		case 3:
			
			if(item.getIsFault()==1) 
				showImg(kongzhiqiFaultImg,R.drawable.have_fault);
			else 
				showImg(kongzhiqiFaultImg,R.drawable.no_fault);
			
			break;
		case 4:
			
			if(item.getIsFault()==1) 
				showImg(shabaFaultImg,R.drawable.have_fault);
			else 
				showImg(shabaFaultImg,R.drawable.no_fault);
			
			break;
		case 5:
			
			if(item.getIsFault()==1) 
				showImg(zhuanbaFaultImg,R.drawable.have_fault);
			else 
				showImg(zhuanbaFaultImg,R.drawable.no_fault);
			
			break;
		case 6:
			
			if(item.getIsFault()==1) 
				showImg(tongxunFaultImg,R.drawable.have_fault);
			else 
				showImg(tongxunFaultImg,R.drawable.no_fault);
			
			break;

		default:
			break;
		}
		
	}


	/**
	 * Fades the idle controls back in and sets the result text from the score string.
	 */
	private void showFinalCheckResult(String scoreStr){
		
		checkBtn.setVisibility(View.VISIBLE);
		checkBtn.animate().alpha(1).start();
		
		showFaultText.setVisibility(View.VISIBLE);
		showFaultText.animate().alpha(1).start();

		checkLayout1.setVisibility(View.VISIBLE);
		checkLayout1.animate().alpha(1).start();
		
		showStateText(scoreStr);
	}

	
	/**
	 * 111 shows the idle prompt, 100 the good-condition message, and every other value the same
	 * fault message. A non-numeric string throws NumberFormatException.
	 */
	private void showStateText(String scoreStr){

       int score=Integer.parseInt(scoreStr);

       if(score==111)
	      checkResultText.setText("享受智能车况自检");
       else if(score==100)
    	  checkResultText.setText("恭喜！车况非常好");
       else if(score>=80 && score<=90)
    	  checkResultText.setText("发现故障");
       else if(score>=60 && score<=80)
    	  checkResultText.setText("发现故障");
       else if(score>=40&&score<=60)
    	  checkResultText.setText("发现故障");
       else 
    	  checkResultText.setText("发现故障");
       
       checkResultText.animate().alpha(1).start();
    	  
	}
	
	/**
	 * Fades out all six marks, so a new run starts with none showing.
	 */
	private void hideFaultImg(){
		dianchiFaultImg.animate().alpha(0).start();
		dianjiFaultImg.animate().alpha(0).start();
		kongzhiqiFaultImg.animate().alpha(0).start();
		shabaFaultImg.animate().alpha(0).start();
		zhuanbaFaultImg.animate().alpha(0).start();
		tongxunFaultImg.animate().alpha(0).start();
	}
	
	
	/**
	 * Sets the image, then fades it in; after hideFaultImg the marks start at alpha 0.
	 */
	private void showImg(ImageView view,int drawable){
		view.setImageResource(drawable);
		view.animate().alpha(1).start();
	}
	
	private void hideImg(ImageView view,int drawable){
		view.setImageResource(drawable);
		view.animate().alpha(0).start();
	}



	public CheckFaultLayoutDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(CheckFaultLayoutDelegate delegate) {
		this.delegate = delegate;
	}




	/**
	 * Host callbacks. This class calls startFaultList, showFaultByWeb, finishCheck,
	 * sendCheckCommand and updateStatusBarColor.
	 */
	public interface CheckFaultLayoutDelegate{

		void startFaultList(String faultType,Map<Integer,FaultState> faultStateMap);
		
		void showFaultByWeb(FaultState faultState);
		
		/**
		 * faultSize is the count of faulty groups, and faultGrade is the score text shown at the
		 * end of the run.
		 */
		void finishCheck(int faultSize,String faultGrade,Map<Integer,FaultState> faultStateMap);
		
		void sendCheckCommand(boolean autoCheck);

		void setScore(int score);
		
		boolean isLock();

		void updateStatusBarColor(int colorValue);
			
		void saveCurFaultData(String lastScore, String lastTimeStr, Map<Integer,FaultState> faultStateMap);

		
	}




}
