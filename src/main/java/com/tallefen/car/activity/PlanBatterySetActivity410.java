/*
 * Shows and edits the battery settings held in a saved ParamsPlan, whose values live as a JSON
 * string decoded into VTParamsRK410Config. initView loads the plan from the launching intent, and
 * setBatteryValue draws each value with a configured or unconfigured label. Each save hook first
 * runs the base behaviour, then decodes the plan JSON, changes one field, encodes it again and
 * passes the plan to updateParamsPlan, which writes it to the local database off the UI thread and
 * then redraws. checkBatteryValue compares a 14-byte battery reply with the plan. On any mismatch
 * it sends a full 14-byte block, taking each field from the plan or, where the plan leaves it
 * empty, from the screen.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.ArithUtil;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.math.BigDecimal;

/**
 * Reuses the base screen's value text views (dianyaText through gjdyText), its mDevice, and its
 * save and check hooks, and adds a step that writes every edit into paramsPlan and persists it.
 */
public class PlanBatterySetActivity410 extends BatterySetActivity410 {

    public static final int REQUEST_BATTERY_SET_CODE = 22;

    /**
     * The plan being edited. Its JSON string is the only store for the values on this screen, so
     * every save decodes it, changes one field and writes the result back before the whole plan is
     * persisted.
     */
    ParamsPlan paramsPlan;

    /**
     * Status labels, one per battery value, that setBatteryValue switches between the configured
     * and unconfigured text and colour. Each label pairs with the inherited value text view that
     * has the same prefix.
     */
    TextView dianya_flag,jieshu_flag,anshi_flag,fangdianxisu_flag,suijianxisu_flag,wenduxisu_flag,shangxiandy_flag,xiaxiandy_flag,gjdy_flag,xuhang_flag,xuhangbucang_flag;


    @Override
    protected void initView() {
        // The base setup runs before the plan is loaded. setBatteryValue below writes into
        // inherited value text views, so those views must already be bound when it is called.
        super.initView();
        // The plan arrives as a Serializable extra under "RK410_PARAMS". Without it, paramsPlan is
        // null and setTitle on the next line throws, so callers must always supply the extra.
        paramsPlan = (ParamsPlan) getIntent().getSerializableExtra("RK410_PARAMS");
        setTitle(paramsPlan.getName());

        dianya_flag = (TextView) findViewById(R.id.dianya_flag);
        jieshu_flag = (TextView) findViewById(R.id.jieshu_flag);
        anshi_flag = (TextView) findViewById(R.id.anshi_flag);
        fangdianxisu_flag = (TextView) findViewById(R.id.fangdianxisu_flag);
        suijianxisu_flag = (TextView) findViewById(R.id.suijianxisu_flag);
        wenduxisu_flag = (TextView) findViewById(R.id.wenduxisu_flag);
        shangxiandy_flag = (TextView) findViewById(R.id.shangxiandy_flag);
        xiaxiandy_flag = (TextView) findViewById(R.id.xiaxiandy_flag);
        gjdy_flag = (TextView) findViewById(R.id.gjdy_flag);
        xuhang_flag = (TextView) findViewById(R.id.xuhang_flag);
        xuhangbucang_flag = (TextView) findViewById(R.id.xuhangbucang_flag);

        // Draws the stored plan only after all eleven labels are bound; calling it earlier would
        // dereference null label views.
        setBatteryValue();

    }

    /**
     * Rebuilds the display from the plan JSON on every call, so it always shows what is currently
     * stored. For each of the eleven fields, a non-empty value is copied into its text view and
     * the label reads 已配置 in new_dark_blue. An empty value shows 未配置 in hint_text and leaves the
     * text view's existing contents alone. It is called at setup, after each database write and
     * after a resend.
     */
    private void setBatteryValue(){
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // TextUtils.isEmpty treats null and "" alike, so a field missing from the JSON counts as
        // unconfigured.
        if (!TextUtils.isEmpty(vtParamsRK410.getBatteryNominalVoltage())) {
            dianyaText.setText(vtParamsRK410.getBatteryNominalVoltage());
            dianya_flag.setText("已配置");
            dianya_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            dianya_flag.setVisibility(View.VISIBLE);
        }else{
            dianya_flag.setText("未配置");
            dianya_flag.setTextColor(getResources().getColor(R.color.hint_text));
            dianya_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getBatteryNum())) {
            jieshuText.setText(vtParamsRK410.getBatteryNum());
            jieshu_flag.setText("已配置");
            jieshu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            jieshu_flag.setVisibility(View.VISIBLE);
        }
        else{
            jieshu_flag.setText("未配置");
            jieshu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            jieshu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getBatteryRatedCapacity())) {
            anshiText.setText(vtParamsRK410.getBatteryRatedCapacity());
            anshi_flag.setText("已配置");
            anshi_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            anshi_flag.setVisibility(View.VISIBLE);
        }
        else{
            anshi_flag.setText("未配置");
            anshi_flag.setTextColor(getResources().getColor(R.color.hint_text));
            anshi_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getDischargeCoefficient())) {
            fangdianxisuText.setText(vtParamsRK410.getDischargeCoefficient());
            fangdianxisu_flag.setText("已配置");
            fangdianxisu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            fangdianxisu_flag.setVisibility(View.VISIBLE);
        }
        else{
            fangdianxisu_flag.setText("未配置");
            fangdianxisu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            fangdianxisu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getBatteryAttenuationCoefficient())) {
            suijianxisuText.setText(vtParamsRK410.getBatteryAttenuationCoefficient());
            suijianxisu_flag.setText("已配置");
            suijianxisu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            suijianxisu_flag.setVisibility(View.VISIBLE);
        }
        else{
            suijianxisu_flag.setText("未配置");
            suijianxisu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            suijianxisu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getTemperatureCoefficient())) {
            wenduxisuText.setText(vtParamsRK410.getTemperatureCoefficient());
            wenduxisu_flag.setText("已配置");
            wenduxisu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            wenduxisu_flag.setVisibility(View.VISIBLE);
        }
        else{
            wenduxisu_flag.setText("未配置");
            wenduxisu_flag.setTextColor(getResources().getColor(R.color.hint_text));
            wenduxisu_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getDefaultCrusingDis())) {
            xuhangText.setText(vtParamsRK410.getDefaultCrusingDis());
            xuhang_flag.setText("已配置");
            xuhang_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            xuhang_flag.setVisibility(View.VISIBLE);
        }
        else{
            xuhang_flag.setText("未配置");
            xuhang_flag.setTextColor(getResources().getColor(R.color.hint_text));
            xuhang_flag.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vtParamsRK410.getCrusiseDisCpsParameter())) {
            xuhangbucangText.setText(vtParamsRK410.getCrusiseDisCpsParameter());
            xuhangbucang_flag.setText("已配置");
            xuhangbucang_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            xuhangbucang_flag.setVisibility(View.VISIBLE);
        }
        else{
            xuhangbucang_flag.setText("未配置");
            xuhangbucang_flag.setTextColor(getResources().getColor(R.color.hint_text));
            xuhangbucang_flag.setVisibility(View.VISIBLE);
        }
        // Voltage fields are kept in the plan as whole hundredths of a volt. Dividing by 100 at
        // scale 2 with half-up rounding gives volts for display: "1250" becomes 12.50, which
        // prints as "12.5" because doubleValue drops the trailing zero. A non-numeric stored value
        // makes the BigDecimal constructor throw NumberFormatException, and nothing here catches
        // it.
        if (!TextUtils.isEmpty(vtParamsRK410.getEmptyUpperlimitVoltage())) {
            BigDecimal bigDecimal = new BigDecimal(vtParamsRK410.getEmptyUpperlimitVoltage());
            double shangxiandy = bigDecimal.divide(new BigDecimal(100),2, BigDecimal.ROUND_HALF_UP).doubleValue();
            shangxiandyText.setText(String.valueOf(shangxiandy));
            shangxiandy_flag.setText("已配置");
            shangxiandy_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            shangxiandy_flag.setVisibility(View.VISIBLE);
        }
        else{
            shangxiandy_flag.setText("未配置");
            shangxiandy_flag.setTextColor(getResources().getColor(R.color.hint_text));
            shangxiandy_flag.setVisibility(View.VISIBLE);
        }
        // Uses the same hundredths-to-volts conversion as the upper limit; for example, "2105"
        // shows as 21.05.
        if (!TextUtils.isEmpty(vtParamsRK410.getEmptyLowerlimitVoltage())) {
            BigDecimal bigDecimal = new BigDecimal(vtParamsRK410.getEmptyLowerlimitVoltage());
            double xiaxiandy = bigDecimal.divide(new BigDecimal(100),2, BigDecimal.ROUND_HALF_UP).doubleValue();
            xiaxiandyText.setText(String.valueOf(xiaxiandy));
            xiaxiandy_flag.setText("已配置");
            xiaxiandy_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            xiaxiandy_flag.setVisibility(View.VISIBLE);
        }
        else{
            xiaxiandy_flag.setText("未配置");
            xiaxiandy_flag.setTextColor(getResources().getColor(R.color.hint_text));
            xiaxiandy_flag.setVisibility(View.VISIBLE);
        }
        // Uses the same conversion for the warning voltage. The plan keeps the raw integer, and
        // only the view shows volts.
        if (!TextUtils.isEmpty(vtParamsRK410.getEmptyWarnVoltage())) {
            BigDecimal bigDecimal = new BigDecimal(vtParamsRK410.getEmptyWarnVoltage());
            double gjdy = bigDecimal.divide(new BigDecimal(100),2, BigDecimal.ROUND_HALF_UP).doubleValue();
            gjdyText.setText(String.valueOf(gjdy));
            gjdy_flag.setText("已配置");
            gjdy_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            gjdy_flag.setVisibility(View.VISIBLE);
        }
        else{
            gjdy_flag.setText("未配置");
            gjdy_flag.setTextColor(getResources().getColor(R.color.hint_text));
            gjdy_flag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The save overrides below share one pattern: the base class handles the value first, then the
     * plan JSON is decoded, one field is set, and the JSON is encoded and persisted. Each call
     * starts from the JSON that the previous save wrote, so earlier edits to other fields are
     * kept.
     */
    @Override
    protected void saveDianyaParams(String param) {
        super.saveDianyaParams(param);
        String dianya = param;
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The value is stored exactly as given, without parsing. checkBatteryValue later reads it
        // with Integer.parseInt, so a non-integer string stored here sends that check into its
        // error path.
        vtParamsRK410.setBatteryNominalVoltage(dianya);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        // The database write and the redraw happen asynchronously, so the labels change after the
        // write finishes, not when this method returns.
        updateParamsPlan();
    }

    @Override
    protected void saveJieshuParams(String param) {
        super.saveJieshuParams(param);
        String jieshu = param;
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The cell count is stored as given. Like the voltage, it is compared against the device
        // as a byte, so a value above 127 wraps when checked.
        vtParamsRK410.setBatteryNum(jieshu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveAnshiParams(String param) {
        super.saveAnshiParams(param);
        String anshi = param;
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The capacity is stored as given and, like bytes 0 and 1, is compared against the device
        // after a byte cast.
        vtParamsRK410.setBatteryRatedCapacity(anshi);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveFangdianxisuParams(String param) {
        super.saveFangdianxisuParams(param);
        String fangdianxisu = param;
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The discharge coefficient is stored as given. In checkBatteryValue it is compared as a
        // plain int, with no byte cast.
        vtParamsRK410.setDischargeCoefficient(fangdianxisu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveSuijianxisuParams(String param) {
        super.saveSuijianxisuParams(param);
        String suijianxisu = param;
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The attenuation coefficient is stored as given and maps to byte 4 of the battery block.
        vtParamsRK410.setBatteryAttenuationCoefficient(suijianxisu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveWenduxisuParams(String param) {
        super.saveWenduxisuParams(param);
        // From this hook onward, the value is taken from the text view's current text and the
        // param argument is not read.
        String wenduxisu = wenduxisuText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // The temperature coefficient is stored as displayed and maps to byte 5 of the battery
        // block.
        vtParamsRK410.setTemperatureCoefficient(wenduxisu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveShangxiandyParams(String param) {
        super.saveShangxiandyParams(param);
        // Reads the displayed volts. Double.parseDouble throws on empty or non-numeric text, and
        // nothing in this method catches it.
        String shangxiandy = shangxiandyText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        // Converts volts back to hundredths, and the int cast truncates any fraction. For example,
        // "12.34" times 100 gives 1234, stored as "1234". This is the reverse of the division in
        // setBatteryValue.
        vtParamsRK410.setEmptyUpperlimitVoltage(String.valueOf((int)ArithUtil.mul(Double.parseDouble(shangxiandy),100)));//上限电压
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveXiaxiandyParams(String param) {
        super.saveXiaxiandyParams(param);
        // Follows the same volts-to-hundredths path as the upper limit, using the lower-limit text
        // view.
        String xiaxiandy = xiaxiandyText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setEmptyLowerlimitVoltage(String.valueOf((int)ArithUtil.mul(Double.parseDouble(xiaxiandy),100)));//eg:24.0 -> "2400"
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveGjdyParams(String param) {
        super.saveGjdyParams(param);
        // The warning voltage goes through the same conversion and fills bytes 12 and 13 of the
        // battery block.
        String gjdy = gjdyText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setEmptyWarnVoltage(String.valueOf((int)ArithUtil.mul(Double.parseDouble(gjdy),100)));//eg:24.0 -> "2400"
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveXuhangParams(String param) {
        super.saveXuhangParams(param);
        // The range is stored as displayed text and travels to the device as the single byte at
        // position 6.
        String xuhang = xuhangText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setDefaultCrusingDis(xuhang);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveXuhangbucangParams(String param) {
        super.saveXuhangbucangParams(param);
        // The compensation parameter is stored as displayed text and maps to byte 7 of the block.
        String xuhangbucang = xuhangbucangText.getText().toString();
        final String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setCrusiseDisCpsParameter(xuhangbucang);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    /**
     * Compares the battery values read from the device with the plan and
     * resends the plan's values when they differ.
     *
     * @param data
     * 0.  电压
     * 1.  节数
     * 2.  容量
     * 3.  放电系数
     * 4.  衰减系数
     * 5.  温度系数
     * 6.  默认续航里程
     * 7.  续航补偿参数
     * 8-9.   上限电压
     * 10-11. 下限电压
     * 12-13. 告警电压
     */
    @Override
    protected void checkBatteryValue(byte[] data){
        // The base class handling runs before the comparison. In the block below, any exception
        // ends in the catch that closes the screen. This includes a reply shorter than 14 bytes,
        // which throws ArrayIndexOutOfBoundsException, and a plan value that is not an integer.
        super.checkBatteryValue(data);

        try {

            // Bytes 0-2 are widened as signed Java bytes, so a device value of 128-255 reads as
            // negative here, while bytes 3-7 below go through a zero-padded four-byte conversion.
            // Plan values for 0-2 are compared as bytes, so "150" and "-106" both match.
            int dianyaVlaue = data[0];
            int jieshuValue = data[1];
            int anshiValue = data[2];
            int fangDianXiSuValue = ByteConvert.bytesToInt(new byte[]{0, 0, 0, data[3]});
            int suiJianXiSuValue = ByteConvert.bytesToInt(new byte[]{0, 0, 0, data[4]});
            int wenDuXiSuValue = ByteConvert.bytesToInt(new byte[]{0, 0, 0, data[5]});
            int xuHangValue = ByteConvert.bytesToInt(new byte[]{0, 0, 0, data[6]});
            int xuHangBuCangValue = ByteConvert.bytesToInt(new byte[]{0, 0, 0, data[7]});
            // Each of the three voltages spans two bytes (8–9, 10–11 and 12–13) combined by
            // bytesToShort. These are the same slots written back when a resend is built below.
            int shangXianDYValue = ByteConvert.bytesToShort(new byte[]{data[8], data[9]});
            int xiaXianDYValue = ByteConvert.bytesToShort(new byte[]{data[10], data[11]});
            int gjDYValue = ByteConvert.bytesToShort(new byte[]{data[12], data[13]});

            final String json = paramsPlan.getJson();
            VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);

            // Becomes true when any configured plan value differs from the device. Unconfigured
            // fields never set it, so a plan with no values never causes a resend.
            boolean resetParams = false;

            /*校验参数*/
            //电压
            boolean batteryNominalVoltage_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getBatteryNominalVoltage())) {
                batteryNominalVoltage_setted = true;
                int batteryNominalVoltage = Integer.parseInt(vtParamsRK410.getBatteryNominalVoltage());
                // The plan integer is cast to byte before the comparison. A plan value of "48"
                // matches device byte 48, and a plan value of "300" is compared as 44 (300 − 256).
                if(dianyaVlaue != (byte) batteryNominalVoltage){
                    resetParams = true;
                }
            }

            //节数
            boolean batteryNum_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getBatteryNum())) {
                batteryNum_setted = true;
                int batteryNum = Integer.parseInt(vtParamsRK410.getBatteryNum());
                if(jieshuValue != (byte) batteryNum){
                    resetParams = true;
                }
            }

            //安时
            boolean batteryRatedCapacity_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getBatteryRatedCapacity())) {
                batteryRatedCapacity_setted = true;
                int batteryRatedCapacity = Integer.parseInt(vtParamsRK410.getBatteryRatedCapacity());
                if(anshiValue != (byte) batteryRatedCapacity){
                    resetParams = true;
                }
            }

            //放电系数
            boolean dischargeCoefficient_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getDischargeCoefficient())) {
                dischargeCoefficient_setted = true;
                int dischargeCoefficient = Integer.parseInt(vtParamsRK410.getDischargeCoefficient());
                // Unlike bytes 0 to 2, the plan value is compared as a plain int, with no byte
                // cast.
                if(fangDianXiSuValue != dischargeCoefficient){
                    resetParams = true;
                }
            }

            //衰减系数
            boolean batteryAttenuationCoefficient_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getBatteryAttenuationCoefficient())) {
                batteryAttenuationCoefficient_setted = true;
                int batteryAttenuationCoefficient = Integer.parseInt(vtParamsRK410.getBatteryAttenuationCoefficient());
                if(suiJianXiSuValue != batteryAttenuationCoefficient){
                    resetParams = true;
                }
            }

            //温度系数
            boolean temperatureCoefficient_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getTemperatureCoefficient())) {
                temperatureCoefficient_setted = true;
                int temperatureCoefficient = Integer.parseInt(vtParamsRK410.getTemperatureCoefficient());
                if(wenDuXiSuValue != temperatureCoefficient){
                    resetParams = true;
                }
            }

            //默认续航
            boolean defaultCrusingDis_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getDefaultCrusingDis())) {
                defaultCrusingDis_setted = true;
                int defaultCrusingDis = Integer.parseInt(vtParamsRK410.getDefaultCrusingDis());
                if(xuHangValue != defaultCrusingDis){
                    resetParams = true;
                }
            }

            //续航补偿
            boolean crusiseDisCpsParameter_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getCrusiseDisCpsParameter())) {
                crusiseDisCpsParameter_setted = true;
                int crusiseDisCpsParameter = Integer.parseInt(vtParamsRK410.getCrusiseDisCpsParameter());
                if(xuHangBuCangValue != crusiseDisCpsParameter){
                    resetParams = true;
                }
            }

            //上限电压
            boolean emptyUpperlimitVoltage_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getEmptyUpperlimitVoltage())) {
                emptyUpperlimitVoltage_setted = true;
                // Voltage plan values are parsed as doubles and truncated, so a stored "1250"
                // compares as 1250 against the two-byte device reading, in the same hundredths
                // used by setBatteryValue.
                int emptyUpperlimitVoltage = (int) Double.parseDouble(vtParamsRK410.getEmptyUpperlimitVoltage());
                if(shangXianDYValue != emptyUpperlimitVoltage){
                    resetParams = true;
                }
            }

            //下限电压
            boolean emptyLowerlimitVoltage_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getEmptyLowerlimitVoltage())) {
                emptyLowerlimitVoltage_setted = true;
                int emptyLowerlimitVoltage = (int) Double.parseDouble(vtParamsRK410.getEmptyLowerlimitVoltage());
                if(xiaXianDYValue != emptyLowerlimitVoltage){
                    resetParams = true;
                }
            }

            //告警电压
            boolean emptyWarnVoltage_setted = false;
            if (!TextUtils.isEmpty(vtParamsRK410.getEmptyWarnVoltage())) {
                emptyWarnVoltage_setted = true;
                int emptyWarnVoltage = (int) Double.parseDouble(vtParamsRK410.getEmptyWarnVoltage());
                if(gjDYValue != emptyWarnVoltage){
                    resetParams = true;
                }
            }

            // A single mismatch rebuilds and sends all 14 bytes in the same layout as the reply.
            // Fields the plan defines get plan values; the others get the values currently on
            // screen.
            if(resetParams){//如果电量参数有问题
                //重新向设备发送电压等参数
                byte[] orgs = new byte[14];

                //电压
                if(batteryNominalVoltage_setted){
                    // The (byte) cast keeps only the low 8 bits: "48" stays 48, and "260" becomes
                    // 4.
                    orgs[0] = (byte) Integer.parseInt(vtParamsRK410.getBatteryNominalVoltage());
                }else {
                    // Falls back to the displayed text when the plan leaves this field empty. If
                    // the view is also empty, parseInt throws and the catch closes the screen.
                    orgs[0] = (byte) Integer.parseInt(dianyaText.getText().toString());
                }

                //节数
                if(batteryNum_setted){
                    orgs[1] = (byte) Integer.parseInt(vtParamsRK410.getBatteryNum());
                }else {
                    orgs[1] = (byte) Integer.parseInt(jieshuText.getText().toString());
                }

                //安时
                if(batteryRatedCapacity_setted){
                    orgs[2] = (byte) Integer.parseInt(vtParamsRK410.getBatteryRatedCapacity());
                }else {
                    orgs[2] = (byte) Integer.parseInt(anshiText.getText().toString());
                }

                //放电系数
                if(dischargeCoefficient_setted){
                    // Coefficients and ranges are cut to one byte the same way as bytes 0 to 2,
                    // even though the check compared them as full ints.
                    orgs[3] = (byte) Integer.parseInt(vtParamsRK410.getDischargeCoefficient());
                }else {
                    orgs[3] = (byte) Integer.parseInt(fangdianxisuText.getText().toString());
                }

                //衰减系数
                if(batteryAttenuationCoefficient_setted){
                    orgs[4] = (byte) Integer.parseInt(vtParamsRK410.getBatteryAttenuationCoefficient());
                }else {
                    orgs[4] = (byte) Integer.parseInt(suijianxisuText.getText().toString());
                }

                //温度系数
                if(temperatureCoefficient_setted){
                    orgs[5] = (byte) Integer.parseInt(vtParamsRK410.getTemperatureCoefficient());
                }else {
                    orgs[5] = (byte) Integer.parseInt(wenduxisuText.getText().toString());
                }

                //默认续航
                if(defaultCrusingDis_setted){
                    orgs[6] = (byte) Integer.parseInt(vtParamsRK410.getDefaultCrusingDis());
                }else {
                    orgs[6] = (byte) Integer.parseInt(xuhangText.getText().toString());
                }

                //续航补偿
                if(crusiseDisCpsParameter_setted){
                    orgs[7] = (byte) Integer.parseInt(vtParamsRK410.getCrusiseDisCpsParameter());
                }else {
                    orgs[7] = (byte) Integer.parseInt(xuhangbucangText.getText().toString());
                }

                //上限电压
                if(emptyUpperlimitVoltage_setted){
                    // Only elements 2 and 3 of the four bytes from intToBytes go into positions 8
                    // and 9, mirroring the pair that bytesToShort read back from the reply.
                    byte[] shangXian = ByteConvert.intToBytes(Integer.parseInt(vtParamsRK410.getEmptyUpperlimitVoltage()));
                    orgs[8] = shangXian[2];
                    orgs[9] = shangXian[3];
                }else {
                    // When the plan has no upper limit, the displayed volts are turned into
                    // hundredths the same way the save methods do: "12.5" becomes 1250.
                    byte[] shangXian = ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(shangxiandyText.getText().toString()), 100));
                    orgs[8] = shangXian[2];
                    orgs[9] = shangXian[3];
                }

                //下限电压
                if(emptyLowerlimitVoltage_setted){
                    // Builds the same two-byte slice for the lower limit, in positions 10 and 11.
                    byte[] xiaXianDY = ByteConvert.intToBytes(Integer.parseInt(vtParamsRK410.getEmptyLowerlimitVoltage()));
                    orgs[10] = xiaXianDY[2];
                    orgs[11] = xiaXianDY[3];
                }else {
                    byte[] xiaXianDY = ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(xiaxiandyText.getText().toString()), 100));
                    orgs[10] = xiaXianDY[2];
                    orgs[11] = xiaXianDY[3];
                }

                //告警电压
                if(emptyWarnVoltage_setted){
                    // Builds the warning voltage slice in positions 12 and 13, the last two bytes
                    // of the block.
                    byte[] gjDY = ByteConvert.intToBytes(Integer.parseInt(vtParamsRK410.getEmptyWarnVoltage()));
                    orgs[12] = gjDY[2];
                    orgs[13] = gjDY[3];
                }else {
                    byte[] gjDY =  ByteConvert.intToBytes((int) ArithUtil.mul(Double.parseDouble(gjdyText.getText().toString()), 100));
                    orgs[12] = gjDY[2];
                    orgs[13] = gjDY[3];
                }
                // Sends the block to the device identified by mDevice's serial, over the Bluetooth
                // connection held by the BluetoothProxy singleton.
                BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(),orgs);

                //刷新数据
                setBatteryValue();


            }

        }catch (Exception e){
            // Any parsing or conversion failure shows an error toast, sets result code 99 for the
            // caller and closes the screen. The device is then left without a resend.
            ToastUtil.showErrorToast(PlanBatterySetActivity410.this, "校验已配置参数时出现异常！", ToastUtil.Position.TOP);
            setResult(99);
            finish();
        }


    }

    /**
     * Writes paramsPlan to the local database on a background thread, then redraws from the plan
     * on the UI thread. Each call opens its own helper, and the row is matched by the plan's
     * primary key, so the plan must already exist in the database.
     */
    protected void updateParamsPlan(){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                // The database name must match the one the plan was read from; otherwise the
                // update targets a different store.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PlanBatterySetActivity410.this, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    final ParamsPlanDao paramsPlanDao = daoSession.getParamsPlanDao();
                    // A missing key or any database error is only printed. The caller is not told,
                    // and onPostExecute still redraws.
                    paramsPlanDao.update(paramsPlan);
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    if (db != null) {
                        // Closing the database in finally releases the handle even when update
                        // throws.
                        db.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread, which is where the text views may be touched. It re-reads
                // paramsPlan's JSON, which already held the edit before the write began.
                setBatteryValue();
            }
        }.execute();
    }





}
