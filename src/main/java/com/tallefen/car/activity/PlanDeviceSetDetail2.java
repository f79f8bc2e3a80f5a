/*
 * Shows and edits the speed, gear, turbo and mileage-switch values stored in one ParamsPlan, whose
 * settings are kept as a JSON string decoded into VTParamsRK410Config. initView loads the plan
 * from the intent extra "RK410_PARAMS", builds the two three-level speed spinners and then fills
 * every value view and status label through setDeviceSetDetailValue. Each save override decodes
 * the JSON, changes one field, encodes it back into the plan and calls updateParamsPlan, which
 * writes the plan to the database in the background and then redraws the screen. The check
 * overrides compare byte arrays read back from the device with the plan and, where configured
 * values differ, send the plan's values again through BTProtocol.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.custom.SpinnerItemUserSelectedListener;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.SuduItem;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Beyond its views, the class keeps two kinds of state: the plan being edited (paramsPlan) and,
 * for each of the tuiche and daoche speeds, which of three stored levels is active. Every read of
 * plan values decodes paramsPlan's JSON again instead of caching a parsed object, so each method
 * sees the latest saved edit even before the database write has finished.
 */
public class PlanDeviceSetDetail2 extends DeviceSetDetail2 {
    protected static final int DEVICE_SET_DETAIL = 0xf;

    /**
     * Active daoche level: 0, 1 or 2, standing for the DaoCheSuduGao, Zhong and Di fields in that
     * order. It starts at 0 and is set by the daoche listener, saveDaoCheSuDuParams and
     * checkSuduValue; setDeviceSetDetailValue reads it to pick the spinner row and the value
     * shown. It is never written into the plan, so it lasts only as long as this activity
     * instance.
     */
    int cur_daoche_sudu_setting;
    /**
     * Same role as cur_daoche_sudu_setting, for the tuiche speed and the TuiCheSuduGao, Zhong and
     * Di fields.
     */
    int cur_tuiche_sudu_setting;

    /**
     * Both spinners list the three levels in Gao, Zhong, Di order, so a selected position doubles
     * as the level index used by the listeners and save overrides.
     */
    Spinner tuiCheSuduSpinner;
    Spinner daoCheSuduSpinner;

    /**
     * Status labels beside each value: setDeviceSetDetailValue sets them to "已配置" in new_dark_blue
     * when the plan holds the field and to "未配置" in hint_text otherwise, and makes them visible in
     * both cases.
     */
    TextView zuigao_xiansu_flag;
    TextView yijian_xiufu_sudu_flag;
    TextView zhichi_dangwei_geshu_flag;

    /**
     * Rows around the three gear names; initView gives each a button background and a click
     * handler.
     */
    LinearLayout dangwei1_name_layout;
    LinearLayout dangwei2_name_layout;
    LinearLayout dangwei3_name_layout;

    /**
     * Captions above the gear names; initView overwrites their text in code.
     */
    TextView dangwei1_name_label;
    TextView dangwei1_name_flag;
    TextView dangwei1_xiansu_flag;
    TextView dangwei1_xianliu_flag;
    TextView dangwei1_jiasu_flag;
    TextView dangwei1_jiansu_flag;

    TextView dangwei2_name_label;
    TextView dangwei2_name_flag;
    TextView dangwei2_xiansu_flag;
    TextView dangwei2_xianliu_flag;
    TextView dangwei2_jiasu_flag;
    TextView dangwei2_jiansu_flag;

    TextView dangwei3_name_label;
    TextView dangwei3_name_flag;
    TextView dangwei3_xiansu_flag;
    TextView dangwei3_xianliu_flag;
    TextView dangwei3_jiasu_flag;
    TextView dangwei3_jiansu_flag;

    TextView turbo1_flag;
    TextView turbo2_flag;
    TextView turbo3_flag;

    TextView shengyu_licheng_flag;

    /**
     * Each adapter holds the same list object created in initSpinner, so setStatusFlag calls made
     * on list items in setDeviceSetDetailValue reach the rows once notifyDataSetChanged runs.
     */
    TuiCheSuduSpinnerAdpter tuiCheSuduAdapter;
    List<SuduItem> tuiCheSuduList;
    DaoCheSuduSpinnerAdpter daoCheSuduAdapter;
    List<SuduItem> daoCheSuduList;

    /**
     * Plan received through the "RK410_PARAMS" extra. Every save override replaces its JSON in
     * place and updateParamsPlan then writes the whole object; all other methods read this same
     * instance.
     */
    ParamsPlan paramsPlan;

    /**
     * Handles a tuiche level chosen in the spinner: when the chosen row is configured it sends all
     * four speed values to the device with that level's stored value in slot 1; otherwise it only
     * greys the row's status text.
     */
    private SpinnerItemUserSelectedListener tuiCheSuduItemUserSelectedListener=new SpinnerItemUserSelectedListener(){
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view, int position, long id) {
	    super.onItemUserSelected(parent, view, position, id);
            // The view passed in is the row built by the adapter's getView; the cast requires that
            // row's root to be a LinearLayout holding the name, status and statusFlag TextViews.
            LinearLayout ll=(LinearLayout)view;
            TextView name=(TextView)ll.findViewById(R.id.name);
            TextView status=(TextView)ll.findViewById(R.id.status);
            TextView status_flag=(TextView)ll.findViewById(R.id.statusFlag);
            // The configured state is read from the hidden statusFlag text, which getView writes
            // as "1" or "0" from SuduItem.getStatusFlag, not from the list itself; any value other
            // than 1 takes the else branch.
            if (Integer.parseInt(status_flag.getText().toString())==1){
                status.setTextColor(getResources().getColor(R.color.cg_blue));
                String json=paramsPlan.getJson();
                VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);
                // Slot order of the speed packet, the same in both listeners and in
                // checkSuduValue: [0] zuigao xiansu, [1] tuiche speed, [2] daoche speed, [3]
                // yijian xiufu speed. Slots other than the chosen one are taken from the text
                // currently shown in their value views.
                byte sudu[]=new byte[4];
                // Byte.parseByte accepts only decimal text in -128..127; other text throws
                // NumberFormatException out of this method.
                sudu[0]=Byte.parseByte(zuigao_xiansu_value.getText().toString());
                // Position picks both the level index and the plan field. Example: choosing row 1
                // with TuiCheSuduZhong stored as "6" sets cur_tuiche_sudu_setting to 1 and sudu[1]
                // to 6; with zuigao shown as "25", daoche as "4" and yijian xiufu as "3", the
                // packet is {25, 6, 4, 3}.
                if (position==0){
                    cur_tuiche_sudu_setting=0;
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduGao());
                }else if (position==1){
                    cur_tuiche_sudu_setting=1;
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduZhong());
                }else if (position==2){
                    cur_tuiche_sudu_setting=2;
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduDi());
                }
                sudu[2]=Byte.parseByte(daoche_sudu_value.getText().toString());
                sudu[3]=Byte.parseByte(yijian_xiufu_sudu_value.getText().toString());
                // Sends the packet, addressed with the device's getSpiritSn value, over the SPP
                // link returned by BluetoothProxy.getInstance().
                BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),sudu);
                // Shows the level value just sent; only this view and cur_tuiche_sudu_setting
                // change, while paramsPlan and the database keep their contents.
                tuiche_sudu_value.setText(String.valueOf(sudu[1]));
            }else{
                // An unconfigured level sends nothing and leaves cur_tuiche_sudu_setting and the
                // value view as they were.
                status.setTextColor(getResources().getColor(R.color.hint_text));
            }
        }

    };

    /**
     * Mirror of the tuiche listener for the daoche spinner: the chosen level's stored DaoCheSudu
     * value goes into slot 2 and the other three slots come from the values currently shown.
     */
    private SpinnerItemUserSelectedListener daoCheSuduItemUserSelectedListener=new SpinnerItemUserSelectedListener(){
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view, int position, long id) {
	    super.onItemUserSelected(parent, view, position, id);
            LinearLayout ll=(LinearLayout)view;
            TextView name=(TextView)ll.findViewById(R.id.name);
            TextView status=(TextView)ll.findViewById(R.id.status);
            TextView status_flag=(TextView)ll.findViewById(R.id.statusFlag);
            if (Integer.parseInt(status_flag.getText().toString())==1){
                status.setTextColor(getResources().getColor(R.color.cg_blue));
                String json=paramsPlan.getJson();
                VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);
                byte sudu[]=new byte[4];
                sudu[0]=Byte.parseByte(zuigao_xiansu_value.getText().toString());
                // Slot 1 is whatever tuiche value is shown, so a tuiche level picked earlier in
                // this session is carried along in the packet.
                sudu[1]=Byte.parseByte(tuiche_sudu_value.getText().toString());
                if (position==0){
                    cur_daoche_sudu_setting=0;
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduGao());
                }else if (position==1){
                    cur_daoche_sudu_setting=1;
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduZhong());
                }else if (position==2){
                    cur_daoche_sudu_setting=2;
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduDi());
                }
                sudu[3]=Byte.parseByte(yijian_xiufu_sudu_value.getText().toString());
                BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),sudu);
                // Only this view and cur_daoche_sudu_setting are updated; the plan is not saved.
                daoche_sudu_value.setText(String.valueOf(sudu[2]));
            }else{
                status.setTextColor(getResources().getColor(R.color.hint_text));
            }
        }

    };

    /**
     * Sets up this subclass's extra views after the superclass's. Order matters: paramsPlan must
     * be read before the title and values are set, and initSpinner must create the lists and
     * adapters before setDeviceSetDetailValue marks and selects their rows.
     */
    @Override
    protected void initView(){
        super.initView();
        // The intent must carry a ParamsPlan under "RK410_PARAMS"; when the extra is missing,
        // getSerializableExtra returns null and the next line throws NullPointerException.
        paramsPlan=(ParamsPlan)getIntent().getSerializableExtra("RK410_PARAMS");
        setTitle(paramsPlan.getName());
        // Each id must exist in the current content view, or findViewById returns null and the
        // first setText on that label throws.
        zuigao_xiansu_flag=(TextView)findViewById(R.id.zuigao_xiansu_flag);
        yijian_xiufu_sudu_flag=(TextView)findViewById(R.id.yijian_xiufu_sudu_flag);
        zhichi_dangwei_geshu_flag=(TextView)findViewById(R.id.zhichi_dangwei_geshu_flag);
        dangwei1_name_flag=(TextView)findViewById(R.id.dangwei1_name_flag);
        dangwei1_xiansu_flag=(TextView)findViewById(R.id.dangwei1_xiansu_flag);
        dangwei1_xianliu_flag=(TextView)findViewById(R.id.dangwei1_xianliu_flag);
        dangwei1_jiasu_flag=(TextView)findViewById(R.id.dangwei1_jiasu_flag);
        dangwei1_jiansu_flag=(TextView)findViewById(R.id.dangwei1_jiansu_flag);
        dangwei2_name_flag=(TextView)findViewById(R.id.dangwei2_name_flag);
        dangwei2_xiansu_flag=(TextView)findViewById(R.id.dangwei2_xiansu_flag);
        dangwei2_xianliu_flag=(TextView)findViewById(R.id.dangwei2_xianliu_flag);
        dangwei2_jiasu_flag=(TextView)findViewById(R.id.dangwei2_jiasu_flag);
        dangwei2_jiansu_flag=(TextView)findViewById(R.id.dangwei2_jiansu_flag);
        dangwei3_name_flag=(TextView)findViewById(R.id.dangwei3_name_flag);
        dangwei3_xiansu_flag=(TextView)findViewById(R.id.dangwei3_xiansu_flag);
        dangwei3_xianliu_flag=(TextView)findViewById(R.id.dangwei3_xianliu_flag);
        dangwei3_jiasu_flag=(TextView)findViewById(R.id.dangwei3_jiasu_flag);
        dangwei3_jiansu_flag=(TextView)findViewById(R.id.dangwei3_jiansu_flag);
        turbo1_flag=(TextView)findViewById(R.id.turbo1_flag);
        turbo2_flag=(TextView)findViewById(R.id.turbo2_flag);
        turbo3_flag=(TextView)findViewById(R.id.turbo3_flag);
        shengyu_licheng_flag=(TextView)findViewById(R.id.shengyu_licheng_flag);

        dangwei1_name_layout=(LinearLayout)findViewById(R.id.dangwei1_name_layout);
        dangwei2_name_layout=(LinearLayout)findViewById(R.id.dangwei2_name_layout);
        dangwei3_name_layout=(LinearLayout)findViewById(R.id.dangwei3_name_layout);

        //设置背景
        dangwei1_name_layout.setBackgroundResource(R.drawable.btn_default);
        dangwei2_name_layout.setBackgroundResource(R.drawable.btn_default);
        dangwei3_name_layout.setBackgroundResource(R.drawable.btn_default);

        // Each gear-name row forwards its click, with the clicked view, to the matching
        // dangWei1/2/3NameSetting method.
        dangwei1_name_layout.setOnClickListener(new View.OnClickListener(){
            @Override
	    public void onClick(View view) {
                dangWei1NameSetting(view);
            }
        });
        dangwei2_name_layout.setOnClickListener(new View.OnClickListener(){
	    @Override
            public void onClick(View view) {
                dangWei2NameSetting(view);
            }
        });
        dangwei3_name_layout.setOnClickListener(new View.OnClickListener(){
	    @Override
            public void onClick(View view) {
                dangWei3NameSetting(view);
            }
        });

        dangwei1_name_label=(TextView)findViewById(R.id.dangwei1_name_label);
        dangwei2_name_label=(TextView)findViewById(R.id.dangwei2_name_label);
        dangwei3_name_label=(TextView)findViewById(R.id.dangwei3_name_label);

        // Set in code, so these captions replace whatever text the layout gives the labels.
        dangwei1_name_label.setText("档位1名称");
        dangwei2_name_label.setText("档位2名称");
        dangwei3_name_label.setText("档位3名称");

        // Must follow the lookups above and precede setDeviceSetDetailValue, which indexes
        // tuiCheSuduList and daoCheSuduList at 0..2 and calls notifyDataSetChanged on both
        // adapters.
        initSpinner();

        setDeviceSetDetailValue();

    }

    /**
     * Builds the two three-row spinners. Both lists hold rows in the fixed order 最高档, 普通档, 最低档,
     * matching positions 0, 1 and 2 and so the Gao, Zhong and Di fields; every position-based
     * branch in the class depends on this order.
     */
    private void initSpinner(){
        tuiCheSuduSpinner=(Spinner)findViewById(R.id.tuiche_sudu_spinner);
        tuiCheSuduSpinner.setVisibility(View.VISIBLE);
        tuiCheSuduList=new ArrayList<SuduItem>();

        // Every row starts unconfigured; setDeviceSetDetailValue sets the real flags right after
        // initSpinner returns.
        SuduItem item1=new SuduItem();
        item1.setName("最高档");
        item1.setStatusFlag(0);
        SuduItem item2=new SuduItem();
        item2.setName("普通档");
        item2.setStatusFlag(0);
        SuduItem item3=new SuduItem();
        item3.setName("最低档");
        item3.setStatusFlag(0);
        tuiCheSuduList.add(item1);
        tuiCheSuduList.add(item2);
        tuiCheSuduList.add(item3);

        // The adapter keeps a reference to tuiCheSuduList, not a copy, so later flag changes on
        // its items are what the rows display.
        tuiCheSuduAdapter=new TuiCheSuduSpinnerAdpter(this,tuiCheSuduList);
        tuiCheSuduSpinner.setAdapter(tuiCheSuduAdapter);
        // One listener object is registered for both touch and item-selection events, so both
        // kinds of event reach the same instance.
        tuiCheSuduSpinner.setOnTouchListener(tuiCheSuduItemUserSelectedListener);
        tuiCheSuduSpinner.setOnItemSelectedListener(tuiCheSuduItemUserSelectedListener);

        daoCheSuduSpinner=(Spinner)findViewById(R.id.daoche_sudu_spinner);
        daoCheSuduSpinner.setVisibility(View.VISIBLE);
        daoCheSuduList=new ArrayList<SuduItem>();

        SuduItem item4=new SuduItem();
        item4.setName("最高档");
        item4.setStatusFlag(0);
        SuduItem item5=new SuduItem();
        item5.setName("普通档");
        item5.setStatusFlag(0);
        SuduItem item6=new SuduItem();
        item6.setName("最低档");
        item6.setStatusFlag(0);
        daoCheSuduList.add(item4);
        daoCheSuduList.add(item5);
        daoCheSuduList.add(item6);

        daoCheSuduAdapter=new DaoCheSuduSpinnerAdpter(this,daoCheSuduList);
        daoCheSuduSpinner.setAdapter(daoCheSuduAdapter);
        daoCheSuduSpinner.setOnTouchListener(daoCheSuduItemUserSelectedListener);
        daoCheSuduSpinner.setOnItemSelectedListener(daoCheSuduItemUserSelectedListener);

    }

    /**
     * Redraws every value and status label from paramsPlan's current JSON. Each field follows one
     * rule: non-empty means copy it into its value view and mark the label "已配置"; empty means mark
     * "未配置" and leave the value view's text untouched, except the gear names, which fall back to
     * "档位1" to "档位3". It runs from initView, after checks that resend, at the end of
     * checkSuduValue and after each database write, so repeated calls must give the same screen.
     */
    private void setDeviceSetDetailValue(){
        String json=paramsPlan.getJson();
        VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);

        // TextUtils.isEmpty treats null and "" alike, so a field absent from the JSON and one
        // saved as an empty string are both shown as unconfigured.
        if (!TextUtils.isEmpty(params.getHighestSpeed())){
            zuigao_xiansu_value.setText(params.getHighestSpeed());
            zuigao_xiansu_flag.setText("已配置");
            zuigao_xiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            zuigao_xiansu_flag.setVisibility(View.VISIBLE);
        }else{
            zuigao_xiansu_flag.setText("未配置");
            zuigao_xiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            zuigao_xiansu_flag.setVisibility(View.VISIBLE);
        }

        // Marks each tuiche level row configured (1) or not (0) from its own field; the spinner
        // shows these flags after notifyDataSetChanged below.
        if (!TextUtils.isEmpty(params.getTuiCheSuduGao())){
            SuduItem item1=tuiCheSuduList.get(0);
            item1.setStatusFlag(1);
        }else{
            SuduItem item1=tuiCheSuduList.get(0);
            item1.setStatusFlag(0);
        }
        if (!TextUtils.isEmpty(params.getTuiCheSuduZhong())){
            SuduItem item1=tuiCheSuduList.get(1);
            item1.setStatusFlag(1);
        }else{
            SuduItem item2=tuiCheSuduList.get(1);
            item2.setStatusFlag(0);
        }
        if (!TextUtils.isEmpty(params.getTuiCheSuduDi())){
            SuduItem item1=tuiCheSuduList.get(2);
            item1.setStatusFlag(1);
        }else{
            SuduItem item3=tuiCheSuduList.get(2);
            item3.setStatusFlag(0);
        }

        // Selects the row of the active level and shows its stored value; if that level's field is
        // empty, the row is still selected but the value view keeps its previous text.
        if(cur_tuiche_sudu_setting==0){
            tuiCheSuduSpinner.setSelection(0);
            if (!TextUtils.isEmpty(params.getTuiCheSuduGao())){
                tuiche_sudu_value.setText(params.getTuiCheSuduGao());
            }
        }else if(cur_tuiche_sudu_setting==1){
            tuiCheSuduSpinner.setSelection(1);
            if (!TextUtils.isEmpty(params.getTuiCheSuduZhong())){
                tuiche_sudu_value.setText(params.getTuiCheSuduZhong());
            }
        }else if(cur_tuiche_sudu_setting==2){
            tuiCheSuduSpinner.setSelection(2);
            if (!TextUtils.isEmpty(params.getTuiCheSuduDi())){
                tuiche_sudu_value.setText(params.getTuiCheSuduDi());
            }
        }
        // Needed because the flags were changed on list items directly; without it the spinner
        // keeps showing stale status text and stale statusFlag values, which the listener then
        // reads.
        tuiCheSuduAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(params.getDaoCheSuduGao())){
            SuduItem item1=daoCheSuduList.get(0);
            item1.setStatusFlag(1);
        }else{
            SuduItem item1=daoCheSuduList.get(0);
            item1.setStatusFlag(0);
        }
        if (!TextUtils.isEmpty(params.getDaoCheSuduZhong())){
            SuduItem item1=daoCheSuduList.get(1);
            item1.setStatusFlag(1);
        }else{
            SuduItem item1=daoCheSuduList.get(1);
            item1.setStatusFlag(0);
        }
        if (!TextUtils.isEmpty(params.getDaoCheSuduDi())){
            SuduItem item1=daoCheSuduList.get(2);
            item1.setStatusFlag(1);
        }else{
            SuduItem item1=daoCheSuduList.get(2);
            item1.setStatusFlag(0);
        }
        // Same selection rule as for tuiche, driven by cur_daoche_sudu_setting.
        if(cur_daoche_sudu_setting==0){
            daoCheSuduSpinner.setSelection(0);
            if (!TextUtils.isEmpty(params.getDaoCheSuduGao())){
                daoche_sudu_value.setText(params.getDaoCheSuduGao());
            }
        }else if(cur_daoche_sudu_setting==1){
            daoCheSuduSpinner.setSelection(1);
            if (!TextUtils.isEmpty(params.getDaoCheSuduZhong())){
                daoche_sudu_value.setText(params.getDaoCheSuduZhong());
            }
        }else if(cur_daoche_sudu_setting==2){
            daoCheSuduSpinner.setSelection(2);
            if (!TextUtils.isEmpty(params.getDaoCheSuduDi())){
                daoche_sudu_value.setText(params.getDaoCheSuduDi());
            }
        }
        daoCheSuduAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(params.getRepairSpeed())){
            yijian_xiufu_sudu_value.setText(params.getRepairSpeed());
            yijian_xiufu_sudu_flag.setText("已配置");
            yijian_xiufu_sudu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            yijian_xiufu_sudu_flag.setVisibility(View.VISIBLE);
        }else{
            yijian_xiufu_sudu_flag.setText("未配置");
            yijian_xiufu_sudu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            yijian_xiufu_sudu_flag.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(params.getGearsNum())){
            zhichi_dangwei_geshu_value.setText(params.getGearsNum());
            zhichi_dangwei_geshu_flag.setText("已配置");
            zhichi_dangwei_geshu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            zhichi_dangwei_geshu_flag.setVisibility(View.VISIBLE);
        }else{
            zhichi_dangwei_geshu_flag.setText("未配置");
            zhichi_dangwei_geshu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            zhichi_dangwei_geshu_flag.setVisibility(View.VISIBLE);
        }
        // Gear names differ from the numeric fields: when empty, the value view is reset to a
        // default caption such as "档位1", so a cleared name does not leave an old name on screen.
        if (!TextUtils.isEmpty(params.getDangWei1Name())){
            dangwei1_name_value.setText(params.getDangWei1Name());
            dangwei1_name_flag.setText("已配置");
            dangwei1_name_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei1_name_flag.setVisibility(View.VISIBLE);
        }else {
            dangwei1_name_value.setText("档位1");
            dangwei1_name_flag.setText("未配置");
            dangwei1_name_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei1_name_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei1Xiansu())){
            dangwei1_xiansu_value.setText(params.getDangWei1Xiansu());
            dangwei1_xiansu_flag.setText("已配置");
            dangwei1_xiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei1_xiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei1_xiansu_flag.setText("未配置");
            dangwei1_xiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei1_xiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei1Xianliu())){
            dangwei1_xianliu_value.setText(params.getDangWei1Xianliu());
            dangwei1_xianliu_flag.setText("已配置");
            dangwei1_xianliu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei1_xianliu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei1_xianliu_flag.setText("未配置");
            dangwei1_xianliu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei1_xianliu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei1Jiasu())){
            dangwei1_jiasu_value.setText(params.getDangWei1Jiasu());
            dangwei1_jiasu_flag.setText("已配置");
            dangwei1_jiasu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei1_jiasu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei1_jiasu_flag.setText("未配置");
            dangwei1_jiasu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei1_jiasu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei1Jiansu())){
            dangwei1_jiansu_value.setText(params.getDangWei1Jiansu());
            dangwei1_jiansu_flag.setText("已配置");
            dangwei1_jiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei1_jiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei1_jiansu_flag.setText("未配置");
            dangwei1_jiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei1_jiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei2Name())){
            dangwei2_name_value.setText(params.getDangWei2Name());
            dangwei2_name_flag.setText("已配置");
            dangwei2_name_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei2_name_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei2_name_value.setText("档位2");
            dangwei2_name_flag.setText("未配置");
            dangwei2_name_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei2_name_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei2Xiansu())){
            dangwei2_xiansu_value.setText(params.getDangWei2Xiansu());
            dangwei2_xiansu_flag.setText("已配置");
            dangwei2_xiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei2_xiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei2_xiansu_flag.setText("未配置");
            dangwei2_xiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei2_xiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei2Xianliu())){
            dangwei2_xianliu_value.setText(params.getDangWei2Xianliu());
            dangwei2_xianliu_flag.setText("已配置");
            dangwei2_xianliu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei2_xianliu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei2_xianliu_flag.setText("未配置");
            dangwei2_xianliu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei2_xianliu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei2Jiasu())){
            dangwei2_jiasu_value.setText(params.getDangWei2Jiasu());
            dangwei2_jiasu_flag.setText("已配置");
            dangwei2_jiasu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei2_jiasu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei2_jiasu_flag.setText("未配置");
            dangwei2_jiasu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei2_jiasu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei2Jiansu())){
            dangwei2_jiansu_value.setText(params.getDangWei2Jiansu());
            dangwei2_jiansu_flag.setText("已配置");
            dangwei2_jiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei2_jiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei2_jiansu_flag.setText("未配置");
            dangwei2_jiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei2_jiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei3Name())){
            dangwei3_name_value.setText(params.getDangWei3Name());
            dangwei3_name_flag.setText("已配置");
            dangwei3_name_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei3_name_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei3_name_value.setText("档位3");
            dangwei3_name_flag.setText("未配置");
            dangwei3_name_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei3_name_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei3Xiansu())){
            dangwei3_xiansu_value.setText(params.getDangWei3Xiansu());
            dangwei3_xiansu_flag.setText("已配置");
            dangwei3_xiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei3_xiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei3_xiansu_flag.setText("未配置");
            dangwei3_xiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei3_xiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei3Xianliu())){
            dangwei3_xianliu_value.setText(params.getDangWei3Xianliu());
            dangwei3_xianliu_flag.setText("已配置");
            dangwei3_xianliu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei3_xianliu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei3_xianliu_flag.setText("未配置");
            dangwei3_xianliu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei3_xianliu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei3Jiasu())){
            dangwei3_jiasu_value.setText(params.getDangWei3Jiasu());
            dangwei3_jiasu_flag.setText("已配置");
            dangwei3_jiasu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei3_jiasu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei3_jiasu_flag.setText("未配置");
            dangwei3_jiasu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei3_jiasu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getDangWei3Jiansu())){
            dangwei3_jiansu_value.setText(params.getDangWei3Jiansu());
            dangwei3_jiansu_flag.setText("已配置");
            dangwei3_jiansu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dangwei3_jiansu_flag.setVisibility(View.VISIBLE);
        }else{
            dangwei3_jiansu_flag.setText("未配置");
            dangwei3_jiansu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dangwei3_jiansu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getTurbo1())){
            turbo1_value.setText(params.getTurbo1());
            turbo1_flag.setText("已配置");
            turbo1_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            turbo1_flag.setVisibility(View.VISIBLE);
        }else{
            turbo1_flag.setText("未配置");
            turbo1_flag.setTextColor(getResources().getColor(R.color.hint_text));
            turbo1_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getTurbo2())){
            turbo2_value.setText(params.getTurbo2());
            turbo2_flag.setText("已配置");
            turbo2_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            turbo2_flag.setVisibility(View.VISIBLE);
        }else{
            turbo2_flag.setText("未配置");
            turbo2_flag.setTextColor(getResources().getColor(R.color.hint_text));
            turbo2_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.getTurbo3())){
            turbo3_value.setText(params.getTurbo3());
            turbo3_flag.setText("已配置");
            turbo3_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            turbo3_flag.setVisibility(View.VISIBLE);
        }else{
            turbo3_flag.setText("未配置");
            turbo3_flag.setTextColor(getResources().getColor(R.color.hint_text));
            turbo3_flag.setVisibility(View.VISIBLE);
        }
        // The mileage switch text is parsed as an integer for showShengYuliCheng, so non-numeric
        // text throws NumberFormatException out of this method.
        if (!TextUtils.isEmpty(params.getMileageSwitch())){
            shengyu_licheng_value.setText(params.getMileageSwitch());
            showShengYuliCheng(Integer.parseInt(params.getMileageSwitch()));
            shengyu_licheng_flag.setText("已配置");
            shengyu_licheng_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            shengyu_licheng_flag.setVisibility(View.VISIBLE);
        }else{
            shengyu_licheng_flag.setText("未配置");
            shengyu_licheng_flag.setTextColor(getResources().getColor(R.color.hint_text));
            shengyu_licheng_flag.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pattern shared by every save override: run the superclass step, decode the current JSON,
     * change one field, encode the object back into paramsPlan and start updateParamsPlan.
     * Decoding afresh each time keeps edits made by earlier saves, since they were already written
     * into the JSON string. The database write runs asynchronously, so paramsPlan holds the new
     * value before the write completes.
     */
    @Override
    protected void saveZuiGaoXianSuParams(String zuigaoxiansu){
        super.saveZuiGaoXianSuParams(zuigaoxiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setHighestSpeed(zuigaoxiansu);
        // The whole decoded object is encoded again, so fields this save does not touch are
        // carried over from the decoded copy.
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Stores the value into whichever level the spinner currently shows and makes that level
     * active. Example: with the spinner on row 2, saving "3" writes TuiCheSuduDi = "3" and sets
     * cur_tuiche_sudu_setting to 2. A position outside 0..2, such as Spinner.INVALID_POSITION when
     * nothing is selected, changes no field but still writes the plan.
     */
    @Override
    protected void saveTuiCheSuDuParams(String tuichesudu){
        super.saveTuiCheSuDuParams(tuichesudu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);

        int position=tuiCheSuduSpinner.getSelectedItemPosition();
        if (position==0){
            cur_tuiche_sudu_setting=0;
            params.setTuiCheSuduGao(tuichesudu);
        }else if (position==1) {
            cur_tuiche_sudu_setting=1;
            params.setTuiCheSuduZhong(tuichesudu);
        }else if (position==2){
            cur_tuiche_sudu_setting=2;
            params.setTuiCheSuduDi(tuichesudu);
        }

        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Same rule as saveTuiCheSuDuParams, using daoCheSuduSpinner's position and the DaoCheSudu
     * fields.
     */
    @Override
    protected void   saveDaoCheSuDuParams(String daochesudu){
        super.saveDaoCheSuDuParams(daochesudu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);

        int position=daoCheSuduSpinner.getSelectedItemPosition();
        if (position==0){
            cur_daoche_sudu_setting=0;
            params.setDaoCheSuduGao(daochesudu);
        }else if (position==1) {
            cur_daoche_sudu_setting=1;
            params.setDaoCheSuduZhong(daochesudu);
        }else if (position==2){
            cur_daoche_sudu_setting=2;
            params.setDaoCheSuduDi(daochesudu);
        }

        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Writes the yijian xiufu value into RepairSpeed; checkSuduValue compares it with slot 3 of
     * the speed packet.
     */
    @Override
    protected void  saveYiJianXiuFuParams(String yijianxiufu){
        super.saveYiJianXiuFuParams(yijianxiufu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setRepairSpeed(yijianxiufu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Stores GearsNum; checkDangWeiValue compares it with slot 0 of the gear packet.
     */
    @Override
    protected void  saveZhiChiDangWeiGeShuParams(String zhichidangweigeshu){
        super.saveZhiChiDangWeiGeShuParams(zhichidangweigeshu);

        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setGearsNum(zhichidangweigeshu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Stores gear 1's name; unlike the numeric fields, gear names are never compared with or sent
     * to the device by this class.
     */
    @Override
    protected void  saveDangWei1NameParams(String dangwei1name){
        super.saveDangWei1NameParams(dangwei1name);

        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei1Name(dangwei1name);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 1 xiansu; checkDangWeiValue compares it with data[1].
     */
    @Override
    protected void  saveDangwei1XiansuParams(String dangwei1Xiansu){
        super.saveDangwei1XiansuParams(dangwei1Xiansu);

        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei1Xiansu(dangwei1Xiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 1 xianliu; compared with data[2] of the gear packet.
     */
    @Override
    protected void  saveDangwei1XianliuParams(String dangwei1Xianliu){
        super.saveDangwei1XianliuParams(dangwei1Xianliu);

        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei1Xianliu(dangwei1Xianliu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 1 jiasu; compared with data[3] of the gear packet.
     */
    @Override
    protected void  saveDangwei1JiasuParams(String dangwei1Jiasu){
        super.saveDangwei1JiasuParams(dangwei1Jiasu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei1Jiasu(dangwei1Jiasu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 1 jiansu; compared with data[4] of the gear packet.
     */
    @Override
    protected void  saveDangwei1JiansuParams(String dangwei1Jiansu){
        super.saveDangwei1JiansuParams(dangwei1Jiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei1Jiansu(dangwei1Jiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Stores gear 2's name; it is only shown, never sent.
     */
    @Override
    protected void  saveDangWei2NameParams(String dangwei2Name){
        super.saveDangWei2NameParams(dangwei2Name);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei2Name(dangwei2Name);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 2 xiansu; compared with data[5] of the gear packet.
     */
    @Override
    protected void  saveDangwei2XiansuParams(String dangwei2Xiansu){
        super.saveDangwei2XiansuParams(dangwei2Xiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei2Xiansu(dangwei2Xiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 2 xianliu; compared with data[6] of the gear packet.
     */
    @Override
    protected void  saveDangwei2XianliuParams(String dangwei2Xianliu){
        super.saveDangwei2XianliuParams(dangwei2Xianliu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei2Xianliu(dangwei2Xianliu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 2 jiasu; compared with data[7] of the gear packet.
     */
    @Override
    protected void  saveDangwei2JiasuParams(String dangwei2Jiasu){
        super.saveDangwei2JiasuParams(dangwei2Jiasu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei2Jiasu(dangwei2Jiasu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 2 jiansu; compared with data[8] of the gear packet.
     */
    @Override
    protected void  saveDangwei2JiansuParams(String dangwei2Jiansu){
        super.saveDangwei2JiansuParams(dangwei2Jiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei2Jiansu(dangwei2Jiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Stores gear 3's name; it is only shown, never sent.
     */
    @Override
    protected void saveDangWei3NameParams(String dangwei3Name){
        super.saveDangWei3NameParams(dangwei3Name);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei3Name(dangwei3Name);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Gear 3 xiansu; compared with data[9] of the gear packet.
     */
    @Override
    protected void  saveDangwei3XiansuParams(String dangwei3Xiansu){
        super.saveDangwei3XiansuParams(dangwei3Xiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei3Xiansu(dangwei3Xiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 3 xianliu; compared with data[10] of the gear packet.
     */
    @Override
    protected void  saveDangwei3XianliuParams(String dangwei3Xianliu){
        super.saveDangwei3XianliuParams(dangwei3Xianliu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei3Xianliu(dangwei3Xianliu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 3 jiasu; compared with data[11] of the gear packet.
     */
    @Override
    protected void  saveDangwei3JiasuParams(String dangwei3Jiasu){
        super.saveDangwei3JiasuParams(dangwei3Jiasu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei3Jiasu(dangwei3Jiasu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Gear 3 jiansu; compared with data[12], the last slot of the gear packet.
     */
    @Override
    protected void  saveDangwei3JiansuParams(String dangwei3Jiansu){
        super.saveDangwei3JiansuParams(dangwei3Jiansu);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setDangWei3Jiansu(dangwei3Jiansu);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Turbo 1; checkYunDongliValue compares it with data[0].
     */
    @Override
    protected void saveTurbo1Params(String turbo1){
        super.saveTurbo1Params(turbo1);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setTurbo1(turbo1);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Turbo 2; compared with data[1] of the turbo packet.
     */
    @Override
    protected void saveTurbo2Params(String turbo2){
        super.saveTurbo2Params(turbo2);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setTurbo2(turbo2);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Turbo 3; compared with data[2] of the turbo packet.
     */
    @Override
    protected void saveTurbo3Params(String turbo3){
        super.saveTurbo3Params(turbo3);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setTurbo3(turbo3);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();
    }

    /**
     * Stores MileageSwitch; setDeviceSetDetailValue parses it as an integer, so it must be numeric
     * text, and checkShengYuliCheng compares it with data[0].
     */
    @Override
    protected void saveShengYuLiChengParams(String shengYuLiCheng){
        super.saveShengYuLiChengParams(shengYuLiCheng);
        String json=paramsPlan.getJson();
        //转换成对象
        VTParamsRK410Config params=null;
        params=GsonTools.getPerson(json,VTParamsRK410Config.class);
        params.setMileageSwitch(shengYuLiCheng);
        String updateJson=GsonTools.beanToJson(params);
        paramsPlan.setJson(updateJson);
        updateParamsPlan();

    }

    /**
     * Reconciles the four speed bytes read back from the device with the plan. zuigao xiansu and
     * yijian xiufu force a resend whenever they are configured and differ. The tuiche and daoche
     * speeds each have three candidate levels, so a device value equal to any configured level is
     * accepted and makes that level active; only when every configured level differs is a resend
     * forced. The packet is then rebuilt from the plan, falling back to shown values, and the
     * screen is redrawn unless something threw.
     */
    @Override
    protected void checkSuduValue(byte[] data){
        super.checkSuduValue(data);
        try{
            // data must hold at least 4 bytes in the slot order the listeners send; a shorter
            // array throws ArrayIndexOutOfBoundsException into the catch below.
            byte zuigaoxiansu=data[0];
            byte tuichesudu =data[1];
            byte daochesudu=data[2];
            byte yijianxiufu=data[3];

            String json=paramsPlan.getJson();
            VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);

            boolean resetParams=false;
            boolean setted1=false;
            // Java widens the signed byte before comparing, so a device byte 0xC8 compares as -56
            // and never equals a plan value of "200"; a match requires plan values in -128..127.
            if (!TextUtils.isEmpty(params.getHighestSpeed())){
                setted1=true;
                int value=Integer.parseInt(params.getHighestSpeed());
                if (zuigaoxiansu!=value){
                    resetParams=true;
                }
            }
            // 推车速度：仅当所有已配置的档位都与设备值不一致时才重新下发
            boolean flag2_gao=false;
            boolean flag2_gao_unequal=false;
            // The three level checks run in Gao, Zhong, Di order and each match overwrites
            // cur_tuiche_sudu_setting, so when several levels hold the device's value the last one
            // wins: with Gao "5", Di "5" and a device value of 5, the active level becomes 2.
            if (!TextUtils.isEmpty(params.getTuiCheSuduGao())){
                flag2_gao=true;
                int value=Integer.parseInt(params.getTuiCheSuduGao());
                if (tuichesudu!=value){
                    flag2_gao_unequal=true;
                }else{
                    cur_tuiche_sudu_setting=0;
                }
            }
            boolean flag2_zhong=false;
            boolean flag2_zhong_unequal=false;
            if (!TextUtils.isEmpty(params.getTuiCheSuduZhong())){
                flag2_zhong=true;
                int value=Integer.parseInt(params.getTuiCheSuduZhong());
                if (tuichesudu!=value){
                    flag2_zhong_unequal=true;
                }else{
                    cur_tuiche_sudu_setting=1;
                }
            }
            boolean flag2_di=false;
            boolean flag2_di_unequal=false;
            if (!TextUtils.isEmpty(params.getTuiCheSuduDi())){
                flag2_di=true;
                int value=Integer.parseInt(params.getTuiCheSuduDi());
                if (tuichesudu!=value){
                    flag2_di_unequal=true;
                }else{
                    cur_tuiche_sudu_setting=2;
                }
            }
            // This condition holds when at least one level is configured and every configured
            // level differs from the device. Unconfigured levels are ignored.
            if ((flag2_gao||flag2_zhong||flag2_di)&&flag2_gao==flag2_gao_unequal&&flag2_zhong==flag2_zhong_unequal&&flag2_di==flag2_di_unequal){
                resetParams=true;
            }

            boolean flag3_gao=false;
            boolean flag3_gao_unequal=false;
            if (!TextUtils.isEmpty(params.getDaoCheSuduGao())){
                flag3_gao=true;
                int value=Integer.parseInt(params.getDaoCheSuduGao());
                if (daochesudu!=value){
                    flag3_gao_unequal=true;
                }else{
                    cur_daoche_sudu_setting=0;
                }
            }
            boolean flag3_zhong=false;
            boolean flag3_zhong_unequal=false;
            if (!TextUtils.isEmpty(params.getDaoCheSuduZhong())){
                flag3_zhong=true;
                int value=Integer.parseInt(params.getDaoCheSuduZhong());
                if (daochesudu!=value){
                    flag3_zhong_unequal=true;
                }else{
                    cur_daoche_sudu_setting=1;
                }
            }
            boolean flag3_di=false;
            boolean flag3_di_unequal=false;
            if (!TextUtils.isEmpty(params.getDaoCheSuduDi())){
                flag3_di=true;
                int value=Integer.parseInt(params.getDaoCheSuduDi());
                if (daochesudu!=value){
                    flag3_di_unequal=true;
                }else{
                    cur_daoche_sudu_setting=2;
                }
            }
            // Same rule for reverse speed.
            if((flag3_gao||flag3_zhong||flag3_di)&&flag3_gao==flag3_gao_unequal&&flag3_zhong==flag3_zhong_unequal&&flag3_di==flag3_di_unequal){
                resetParams=true;
            }
            boolean setted5=false;
            if (!TextUtils.isEmpty(params.getRepairSpeed())){
                setted5=true;
                int value=Integer.parseInt(params.getRepairSpeed());
                if (yijianxiufu!=value){
                    resetParams=true;
                }

            }
            // Once anything differs, the whole 4-byte packet is sent, not only the mismatching
            // slot, so every slot is filled from the plan or from the shown value.
            if (resetParams){
                byte sudu[]=new byte[4];
                // Configured plan values take precedence over the screen; an unconfigured slot
                // sends whatever text its value view shows, which must parse as a byte.
                if(setted1){
                    sudu[0]=Byte.parseByte(params.getHighestSpeed());
                }else {
                    sudu[0] = Byte.parseByte(zuigao_xiansu_value.getText().toString());
                }
                // When every configured tuiche level differs, the first configured level in Gao,
                // Zhong, Di order is sent and made active. Otherwise the active level's value is
                // resent if that level is configured, else the shown value. Example: Gao "8" with
                // the device at 8 and a zuigao mismatch keeps the active level at 0 and resends 8
                // in slot 1.
                if((flag2_gao||flag2_zhong||flag2_di)&&flag2_gao==flag2_gao_unequal&&flag2_zhong==flag2_zhong_unequal&&flag2_di==flag2_di_unequal){
                    if (flag2_gao){
                        cur_tuiche_sudu_setting=0;
                        sudu[1] = Byte.parseByte(params.getTuiCheSuduGao());
                    }else if(flag2_zhong){
                        cur_tuiche_sudu_setting=1;
                        sudu[1] = Byte.parseByte(params.getTuiCheSuduZhong());
                    }else if (flag2_di){
                        cur_tuiche_sudu_setting=2;
                        sudu[1] = Byte.parseByte(params.getTuiCheSuduDi());
                    }else{
                        sudu[1]=Byte.parseByte(tuiche_sudu_value.getText().toString());
                    }
                }else if(cur_tuiche_sudu_setting==0&&flag2_gao){
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduGao());
                }else if (cur_tuiche_sudu_setting==1&&flag2_zhong){
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduZhong());
                }else if (cur_tuiche_sudu_setting==2&&flag2_di){
                    sudu[1]=Byte.parseByte(params.getTuiCheSuduDi());
                }else{
                    sudu[1]=Byte.parseByte(tuiche_sudu_value.getText().toString());
                }

                if ((flag3_gao||flag3_zhong||flag3_di)&&flag3_gao==flag3_gao_unequal&&flag3_zhong==flag3_zhong_unequal&&flag3_di==flag3_di_unequal){
                    if (flag3_gao){
                        cur_daoche_sudu_setting=0;
                        sudu[2] = Byte.parseByte(params.getDaoCheSuduGao());
                    }else if(flag3_zhong){
                        cur_daoche_sudu_setting=1;
                        sudu[2] = Byte.parseByte(params.getDaoCheSuduZhong());
                    }else if(flag3_di){
                        cur_daoche_sudu_setting=2;
                        sudu[2] = Byte.parseByte(params.getDaoCheSuduDi());
                    }else{
                        sudu[2]=Byte.parseByte(daoche_sudu_value.getText().toString());
                    }
                }else if(cur_daoche_sudu_setting==0&&flag3_gao){
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduGao());
                }else if (cur_daoche_sudu_setting==1&&flag3_zhong){
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduZhong());
                }else if (cur_daoche_sudu_setting==2&&flag3_di){
                    sudu[2]=Byte.parseByte(params.getDaoCheSuduDi());
                }else{
                    sudu[2]=Byte.parseByte(daoche_sudu_value.getText().toString());
                }

                if(setted5){
                    sudu[3]=Byte.parseByte(params.getRepairSpeed());
                }else {
                    sudu[3] = Byte.parseByte(yijian_xiufu_sudu_value.getText().toString());
                }

                // One combined packet goes out even when only one of the four values differed.
                BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),sudu);

            }
            // Runs whether or not anything was sent, so the spinners reflect the levels just
            // matched against the device.
            setDeviceSetDetailValue();
        }catch (Exception e){
            // Any exception from parsing, indexing or sending ends the check with an error toast
            // and result code 99; the redraw above is skipped in that case.
            ToastUtil.showErrorToast(this,"校验速度参数时出现异常！",ToastUtil.Position.TOP);
            setResult(99);
        }
    }

    /**
     * Compares the 13 gear bytes from the device with the plan: slot 0 is GearsNum, followed by
     * xiansu, xianliu, jiasu and jiansu for each of gears 1, 2 and 3. Any configured field that
     * differs triggers one resend of all 13 values, each from the plan when configured and
     * otherwise from its shown value. Unconfigured fields never trigger a resend.
     */
    @Override
    protected void checkDangWeiValue(byte[] data){
        super.checkDangWeiValue(data);

        try{
            // data needs at least 13 bytes; a shorter array throws into the catch and nothing is
            // sent.
            byte zhichidangweigeshu=data[0];
            byte dangwei1xiansu=data[1];
            byte dangwei1xianliu=data[2];
            byte dangwei1jiasu=data[3];
            byte dangwei1jiansu=data[4];
            byte dangwei2xiansu=data[5];
            byte dangwei2xianliu=data[6];
            byte dangwei2jiasu=data[7];
            byte dangwei2jiansu=data[8];
            byte dangwei3xiansu=data[9];
            byte dangwei3xianliu=data[10];
            byte dangwei3jiasu=data[11];
            byte dangwei3jiansu=data[12];

            String json=paramsPlan.getJson();
            VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);

            // flagN means "configured and different from the device"; settedN means only
            // "configured" and later chooses the plan value over the shown one.
            boolean flag1=false;
            boolean setted1=false;
            if (!TextUtils.isEmpty(params.getGearsNum())){
                setted1=true;
                int value=Integer.parseInt(params.getGearsNum());
                if (zhichidangweigeshu!=value){
                    flag1=true;
                }
            }

            boolean flag2=false;
            boolean setted2=false;
            if (!TextUtils.isEmpty(params.getDangWei1Xiansu())){
                setted2=true;
                int value=Integer.parseInt(params.getDangWei1Xiansu());
                if (dangwei1xiansu!=value){
                    flag2=true;
                }
            }
            boolean flag3=false;
            boolean setted3=false;
            if (!TextUtils.isEmpty(params.getDangWei1Xianliu())){
                setted3=true;
                int value=Integer.parseInt(params.getDangWei1Xianliu());
                if (dangwei1xianliu!=value){
                    flag3=true;
                }
            }
            boolean flag4=false;
            boolean setted4=false;
            if (!TextUtils.isEmpty(params.getDangWei1Jiasu())){
                setted4=true;
                int value=Integer.parseInt(params.getDangWei1Jiasu());
                if (dangwei1jiasu!=value){
                    flag4=true;
                }
            }
            boolean flag5=false;
            boolean setted5=false;
            if (!TextUtils.isEmpty(params.getDangWei1Jiansu())){
                setted5=true;
                int value=Integer.parseInt(params.getDangWei1Jiansu());
                if (dangwei1jiansu!=value){
                    flag5=true;
                }
            }
            boolean flag6=false;
            boolean setted6=false;
            if (!TextUtils.isEmpty(params.getDangWei2Xiansu())){
                setted6=true;
                int value=Integer.parseInt(params.getDangWei2Xiansu());
                if (dangwei2xiansu!=value){
                    flag6=true;
                }
            }
            boolean flag7=false;
            boolean setted7=false;
            if (!TextUtils.isEmpty(params.getDangWei2Xianliu())){
                setted7=true;
                int value=Integer.parseInt(params.getDangWei2Xianliu());
                if (dangwei2xianliu!=value){
                    flag7=true;
                }
            }
            boolean flag8=false;
            boolean setted8=false;
            if (!TextUtils.isEmpty(params.getDangWei2Jiasu())){
                setted8=true;
                int value=Integer.parseInt(params.getDangWei2Jiasu());
                if (dangwei2jiasu!=value){
                    flag8=true;
                }
            }
            boolean flag9=false;
            boolean setted9=false;
            if (!TextUtils.isEmpty(params.getDangWei2Jiansu())){
                setted9=true;
                int value=Integer.parseInt(params.getDangWei2Jiansu());
                if (dangwei2jiansu!=value){
                    flag9=true;
                }
            }
            boolean flag10=false;
            boolean setted10=false;
            if (!TextUtils.isEmpty(params.getDangWei3Xiansu())){
                setted10=true;
                int value=Integer.parseInt(params.getDangWei3Xiansu());
                if (dangwei3xiansu!=value){
                    flag10=true;
                }
            }
            boolean flag11=false;
            boolean setted11=false;
            if (!TextUtils.isEmpty(params.getDangWei3Xianliu())){
                setted11=true;
                int value=Integer.parseInt(params.getDangWei3Xianliu());
                if (dangwei3xianliu!=value){
                    flag11=true;
                }
            }
            boolean flag12=false;
            boolean setted12=false;
            if (!TextUtils.isEmpty(params.getDangWei3Jiasu())){
                setted12=true;
                int value=Integer.parseInt(params.getDangWei3Jiasu());
                if (dangwei3jiasu!=value){
                    flag12=true;
                }
            }
            boolean flag13=false;
            boolean setted13=false;
            if (!TextUtils.isEmpty(params.getDangWei3Jiansu())){
                setted13=true;
                int value=Integer.parseInt(params.getDangWei3Jiansu());
                if (dangwei3jiansu!=value){
                    flag13=true;
                }
            }

            // Example: only GearsNum is configured, as "3", and the device reports 2, so flag1 is
            // true; cmd[0] becomes 3 and cmd[1] to cmd[12] are parsed from the twelve value views,
            // each of which must hold byte-sized numeric text.
            if (flag1||flag2||flag3||flag4||flag5||flag6||flag7||flag8||flag9||flag10||flag11||flag12||flag13){
                byte cmd[]=new byte[13];
                if (setted1){
                    cmd[0]=Byte.parseByte(params.getGearsNum());
                }else{
                    cmd[0]=Byte.parseByte(zhichi_dangwei_geshu_value.getText().toString());
                }
                if (setted2){
                    cmd[1]=Byte.parseByte(params.getDangWei1Xiansu());
                }else{
                    cmd[1]=Byte.parseByte(dangwei1_xiansu_value.getText().toString());
                }
                if (setted3){
                    cmd[2]=Byte.parseByte(params.getDangWei1Xianliu());
                }else{
                    cmd[2]=Byte.parseByte(dangwei1_xianliu_value.getText().toString());
                }
                if (setted4){
                    cmd[3]=Byte.parseByte(params.getDangWei1Jiasu());
                }else{
                    cmd[3]=Byte.parseByte(dangwei1_jiasu_value.getText().toString());
                }
                if (setted5){
                    cmd[4]=Byte.parseByte(params.getDangWei1Jiansu());
                }else{
                    cmd[4]=Byte.parseByte(dangwei1_jiansu_value.getText().toString());
                }
                if (setted6){
                    cmd[5]=Byte.parseByte(params.getDangWei2Xiansu());
                }else{
                    cmd[5]=Byte.parseByte(dangwei2_xiansu_value.getText().toString());
                }
                if (setted7){
                    cmd[6]=Byte.parseByte(params.getDangWei2Xianliu());
                }else{
                    cmd[6]=Byte.parseByte(dangwei2_xianliu_value.getText().toString());
                }
                if (setted8){
                    cmd[7]=Byte.parseByte(params.getDangWei2Jiasu());
                }else{
                    cmd[7]=Byte.parseByte(dangwei2_jiasu_value.getText().toString());
                }
                if (setted9){
                    cmd[8]=Byte.parseByte(params.getDangWei2Jiansu());
                }else{
                    cmd[8]=Byte.parseByte(dangwei2_jiansu_value.getText().toString());
                }
                if (setted10){
                    cmd[9]=Byte.parseByte(params.getDangWei3Xiansu());
                }else{
                    cmd[9]=Byte.parseByte(dangwei3_xiansu_value.getText().toString());
                }
                if (setted11){
                    cmd[10]=Byte.parseByte(params.getDangWei3Xianliu());
                }else{
                    cmd[10]=Byte.parseByte(dangwei3_xianliu_value.getText().toString());
                }
                if (setted12){
                    cmd[11]=Byte.parseByte(params.getDangWei3Jiasu());
                }else{
                    cmd[11]=Byte.parseByte(dangwei3_jiasu_value.getText().toString());
                }
                if (setted13){
                    cmd[12]=Byte.parseByte(params.getDangWei3Jiansu());
                }else{
                    cmd[12]=Byte.parseByte(dangwei3_jiansu_value.getText().toString());
                }
                // Sent with the device's getSpiritSn value over the same BluetoothProxy SPP link
                // as the speed packet.
                BTProtocol.requestDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), cmd);
                // Unlike checkSuduValue, the screen is redrawn only when a packet was sent.
                setDeviceSetDetailValue();
            }

        }catch (Exception e){
            ToastUtil.showErrorToast(this,"校验档位参数时出现异常！",ToastUtil.Position.TOP);
            setResult(99);
        }
    }

    /**
     * Same compare-then-resend rule for the three turbo bytes: any configured turbo that differs
     * from the device causes all three to be sent through BTProtocol.setCloudPowerParams, with
     * unconfigured turbos taken from their shown values.
     */
    @Override
    protected void  checkYunDongliValue(byte[] data){
        super.checkYunDongliValue(data);
        try{
            byte turbo1=data[0];
            byte turbo2=data[1];
            byte turbo3=data[2];

            String json=paramsPlan.getJson();
            VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);
            // A single flag collects mismatches from all three turbos, while the setted flags are
            // kept per turbo for building the packet.
            boolean flag=false;
            boolean turbo1_setted=false;
            if (!TextUtils.isEmpty(params.getTurbo1())){
                turbo1_setted=true;
                int value=Integer.parseInt(params.getTurbo1());
                if (turbo1!=value){
                    flag=true;
                }
            }
            boolean turbo2_setted=false;
            if (!TextUtils.isEmpty(params.getTurbo2())){
                turbo2_setted=true;
                int value=Integer.parseInt(params.getTurbo2());
                if (turbo2!=value){
                    flag=true;
                }
            }
            boolean turbo3_setted=false;
            if (!TextUtils.isEmpty(params.getTurbo3())){
                turbo3_setted=true;
                int value=Integer.parseInt(params.getTurbo3());
                if (turbo3!=value){
                    flag=true;
                }
            }
            if (flag){
                byte cmd[]=new byte[3];
                if (turbo1_setted){
                    cmd[0]=Byte.parseByte(params.getTurbo1());
                }else{
                    cmd[0]=Byte.parseByte(turbo1_value.getText().toString());
                }
                if (turbo2_setted){
                    cmd[1]=Byte.parseByte(params.getTurbo2());
                }else{
                    cmd[1]=Byte.parseByte(turbo2_value.getText().toString());
                }
                if (turbo3_setted){
                    cmd[2]=Byte.parseByte(params.getTurbo3());
                }else{
                    cmd[2]=Byte.parseByte(turbo3_value.getText().toString());
                }
                BTProtocol.setCloudPowerParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), cmd);
                setDeviceSetDetailValue();
            }

        }catch (Exception e){
            ToastUtil.showErrorToast(this,"校验云动力参数时出现异常！",ToastUtil.Position.TOP);
            setResult(99);
        }
    }

    /**
     * Checks the single mileage-switch byte; a resend happens only when MileageSwitch is
     * configured and differs, and then sends the plan's value through
     * BTProtocol.requestShengYuLiCheng.
     */
    @Override
    protected void  checkShengYuliCheng(byte[] data){
        super.checkShengYuliCheng(data);
        try{
            byte shengYuliCheng=data[0];
            String json=paramsPlan.getJson();
            VTParamsRK410Config params=GsonTools.getPerson(json,VTParamsRK410Config.class);
            boolean flag=false;
            boolean mileageSwitch_setted=false;
            // Example: MileageSwitch "1" and a device byte of 0 set flag, so cmd becomes {1}; an
            // empty MileageSwitch never sends anything.
            if (!TextUtils.isEmpty(params.getMileageSwitch())){
                mileageSwitch_setted=true;
                int value=Integer.parseInt(params.getMileageSwitch());
                if (shengYuliCheng!=value){
                    flag=true;
                }
            }
            if(flag){
                byte cmd[]=new byte[1];
                if (mileageSwitch_setted){
                    cmd[0]=Byte.parseByte(params.getMileageSwitch());
                }else{
                    cmd[0]=Byte.parseByte(shengyu_licheng_value.getText().toString());
                }
                BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), cmd);
                setDeviceSetDetailValue();
            }
        }catch (Exception e){
            ToastUtil.showErrorToast(this,"校验剩余里程显示开关参数时出现异常！",ToastUtil.Position.TOP);
            setResult(99);
        }
    }

    /**
     * Writes paramsPlan to the database off the main thread. It opens and closes its own
     * connection on each call. Errors are printed and reported to the user, and onPostExecute
     * still redraws from the in-memory plan.
     */
    protected void updateParamsPlan(){
        // The task reads the paramsPlan field when doInBackground runs, so it writes whatever JSON
        // the plan holds at that moment, including any save made after execute was called.
        new AsyncTask<Void,Void,Void>() {
            // Set on the background thread and read in onPostExecute; AsyncTask makes fields
            // written in doInBackground visible to onPostExecute.
            private boolean updateFailed;

            @Override
            protected Void doInBackground(Void... params) {
                // Each call builds its own helper for the "CGApp-db" database and a fresh
                // DaoSession, so no connection or session state is shared between calls.
                DaoMaster.DevOpenHelper helper=new DaoMaster.DevOpenHelper(PlanDeviceSetDetail2.this,"CGApp-db",null);
                SQLiteDatabase db=helper.getWritableDatabase();
                try{
                    DaoMaster daoMaster=new DaoMaster(db);
                    DaoSession daoSession=daoMaster.newSession();
                    ParamsPlanDao paramsPlanDao=daoSession.getParamsPlanDao();
                    // greenDAO's update writes paramsPlan into its existing row, located by the
                    // entity's key.
                    paramsPlanDao.update(paramsPlan);
                }catch(Exception e){
                    e.printStackTrace();
                    updateFailed=true;
                }finally {
                    // Closes the connection after both success and failure of the update.
                    if (db!=null){
                        db.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The redraw comes first; on failure the "保存失败！" toast is the only sign that the
                // stored row differs from paramsPlan.
                setDeviceSetDetailValue();
                if (updateFailed){
                    ToastUtil.showErrorToast(PlanDeviceSetDetail2.this,"保存失败！",ToastUtil.Position.TOP);
                }
            }
        }.execute();
    }



    /**
     * 倒车速度挡位适配器
     */
    public class DaoCheSuduSpinnerAdpter extends BaseAdapter {
        /**
         * Inflater from the activity context and the list shared with the activity; the adapter
         * neither copies nor edits the list.
         */
        private LayoutInflater listContainer;
        private List<SuduItem> listItems;

        public DaoCheSuduSpinnerAdpter(Context context,List<SuduItem> listItems){
            listContainer= LayoutInflater.from(context);
            this.listItems=listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        /**
         * Row ids are positions, matching the position-to-level mapping used throughout the class.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or recycles a row and writes two things from SuduItem.getStatusFlag: the visible
         * status text and color, and the hidden statusFlag text "1" or "0" that the daoche
         * listener parses to decide whether to send.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ListItemView listItemView=null;
            // A new row is inflated and its three TextViews are cached in a ListItemView tag; a
            // recycled row reuses that tag, so every field is set again below.
            if (convertView==null){
                convertView=listContainer.inflate(R.layout.plan_sudu_spinner_item,parent,false);
                listItemView=new ListItemView();
                //获取控件对象
                listItemView.name=(TextView)convertView.findViewById(R.id.name);
                listItemView.status=(TextView)convertView.findViewById(R.id.status);
                listItemView.statusFlag=(TextView)convertView.findViewById(R.id.statusFlag);
                convertView.setTag(listItemView);
            }else{
                listItemView=(ListItemView)convertView.getTag();
            }
            SuduItem item=listItems.get(position);
            listItemView.name.setText(item.getName());
            // Any flag value other than 1 is shown as unconfigured and written as "0".
            if(item.getStatusFlag()==1){
                listItemView.status.setText("已配置");
                listItemView.status.setTextColor(getResources().getColor(R.color.new_dark_blue));
                listItemView.statusFlag.setText("1");
            }else{
                listItemView.status.setText("未配置");
                listItemView.status.setTextColor(getResources().getColor(R.color.hint_text));
                listItemView.statusFlag.setText("0");
            }
            return convertView;

        }

        /**
         * Holder for one row's views, stored as the row's tag; the enclosing adapter reads its
         * private fields directly, which Java allows for nested classes.
         */
        public class ListItemView{
            private TextView name;
            private TextView status;
            private TextView statusFlag;

        }

    }

    /**
     * 推车速度挡位适配器
     */
    public class TuiCheSuduSpinnerAdpter extends BaseAdapter {
        /**
         * Same inflater and shared-list arrangement as the daoche adapter, here holding
         * tuiCheSuduList.
         */
        private LayoutInflater listContainer;
        private List<SuduItem> listItems;

        public TuiCheSuduSpinnerAdpter(Context context,List<SuduItem> listItems){
            listContainer= LayoutInflater.from(context);
            this.listItems=listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same as the daoche adapter's getView; the statusFlag text written here is what the
         * tuiche listener parses.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ListItemView listItemView=null;
            if (convertView==null){
                convertView=listContainer.inflate(R.layout.plan_sudu_spinner_item,parent,false);
                listItemView=new ListItemView();
                //获取控件对象
                listItemView.name=(TextView)convertView.findViewById(R.id.name);
                listItemView.status=(TextView)convertView.findViewById(R.id.status);
                listItemView.statusFlag=(TextView)convertView.findViewById(R.id.statusFlag);
                convertView.setTag(listItemView);
            }else{
                listItemView=(ListItemView)convertView.getTag();
            }
            SuduItem item=listItems.get(position);
            listItemView.name.setText(item.getName());
            if(item.getStatusFlag()==1){
                listItemView.status.setText("已配置");
                listItemView.status.setTextColor(getResources().getColor(R.color.new_dark_blue));
                listItemView.statusFlag.setText("1");
            }else{
                listItemView.status.setText("未配置");
                listItemView.status.setTextColor(getResources().getColor(R.color.hint_text));
                listItemView.statusFlag.setText("0");
            }
            return convertView;

        }

        /**
         * Row view holder, the same as the daoche adapter's.
         */
        public class ListItemView{
            private TextView name;
            private TextView status;
            private TextView statusFlag;

        }

    }




}
