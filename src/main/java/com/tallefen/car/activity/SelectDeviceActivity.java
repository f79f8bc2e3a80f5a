/*
 * Presents a fixed three-row list of device kinds the user can add, and routes each tap to the
 * matching setup screen. onCreate reads the current CGDevice from the intent extra. It then builds
 * the rows with initAddedDeviceList and binds them through ListViewAdpter, whose getView stores
 * each row's widgets in a ListItemView tag. The click listener reads that tag back, parses the
 * numeric type written into the row's deviceType text, and branches on it: types 1 and 3 start
 * add-device screens, and type 2 goes through configBtKey. selectedDevice is the state shared by
 * the click handler and configBtKey.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallefen.car.model.AddedDevice;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BaseActivity
{
    public static final int REQUEST_ADD_DEVICE_CODE = 9;

    private ListView listView;

    private ListViewAdpter listViewAdapter;
    
    /**
     * Device passed in by the caller under the CarWizardMessageObj key. It may be null:
     * configBtKey reports that with a toast, and the type 3 branch then simply omits the extra.
     */
    private CGDevice selectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_select_device);
        selectedDevice = (CGDevice)getIntent().getSerializableExtra("CarWizardMessageObj");
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tag was set in getView, so the clicked row's holder is recovered without
                // view lookups. Its deviceType text holds String.valueOf of the AddedDevice type,
                // so "2" parses back to 2 and selects configBtKey.
                ListItemView listItemView = (ListItemView)view.getTag();
                int deviceType = Integer.parseInt(listItemView.deviceType.getText().toString());
                switch(deviceType)
                {
                case 1:
                {
                    Intent intent = new Intent(SelectDeviceActivity.this, AddBtDeviceActivity.class);
                    startActivity(intent);
                    break;
                }
                case 2:
                    configBtKey();
                    break;
                case 3:
                    Intent intent = new Intent(SelectDeviceActivity.this, AddGpsDeviceActivity.class);
                    // The current device is forwarded only when it exists and its type is 4;
                    // otherwise AddGpsDeviceActivity starts with no device extra.
                    if (selectedDevice != null && selectedDevice.getType() == 4) {
                        intent.putExtra("CarWizardMessageObj", selectedDevice);
                    }
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
        listViewAdapter = new ListViewAdpter(this, initAddedDeviceList());
        listView.setAdapter(listViewAdapter);
    }
    
    /**
     * Opens the key configuration screen only after three checks, in this order: a device was
     * passed in, the phone reports Bluetooth LE support, and the device type is 1 or 4. Each
     * failed check ends in its own info toast and starts nothing.
     */
    public void configBtKey()
    {
        if (selectedDevice != null) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                if(selectedDevice.getType() == 1 || selectedDevice.getType() == 4)
                {
                    Intent intent = new Intent(SelectDeviceActivity.this, BTKeyConfigActivity.class);
                    intent.putExtra("CarWizardMessageObj", selectedDevice);
                    // Started for a result with BTKeyConfigActivity.REQUEST_BTKEY_CONFIG so the
                    // reply can be matched to this request.
                    startActivityForResult(intent, BTKeyConfigActivity.REQUEST_BTKEY_CONFIG);
                }
                else
                {
                    ToastUtil.showInfoToast(SelectDeviceActivity.this, "当前车不能绑定蓝牙遥控器", ToastUtil.Position.TOP);
                }
            }
            else {
                ToastUtil.showInfoToast(SelectDeviceActivity.this, "当前手机不支持蓝牙4.0连接", ToastUtil.Position.TOP);
            }
        }
        else
        {
            ToastUtil.showInfoToast(SelectDeviceActivity.this, "没有设备", ToastUtil.Position.TOP);
        }
    }

    /**
     * Builds the three rows in display order with types 1, 2 and 3. These type numbers are what
     * onItemClick switches on, so a changed or added type needs a matching case there.
     */
    private List<AddedDevice> initAddedDeviceList()
    {
        List<AddedDevice> data = new ArrayList<AddedDevice>();
        
        AddedDevice addedDevice1 = new AddedDevice();
        addedDevice1.setType(1);
        addedDevice1.setName("智能电动车");
        addedDevice1.setNote("全数字智能电动车");
        addedDevice1.setIconId(R.drawable.ic_ue);
        data.add(addedDevice1);
        AddedDevice addedDevice2 = new AddedDevice();
        addedDevice2.setType(2);
        addedDevice2.setName("智能遥控器");
        addedDevice2.setNote("多功能遥控器");
        addedDevice2.setIconId(R.drawable.ic_key);
        data.add(addedDevice2);
        AddedDevice addedDevice3 = new AddedDevice();
        addedDevice3.setType(3);
        addedDevice3.setName("GPS追踪器");
        addedDevice3.setNote("GPS定位追踪");
        addedDevice3.setIconId(R.drawable.ic_gps);
        data.add(addedDevice3);
        return data;
    }

    /**
     * Adapter over the AddedDevice list it is given, keeping that list reference. It uses the
     * view-holder pattern so recycled rows skip repeated view lookups.
     */
    public class ListViewAdpter extends BaseAdapter
    {
        private LayoutInflater listContainer;

        private List<AddedDevice> listItems;

        public ListViewAdpter(Context context, List<AddedDevice> data)
        {
            listContainer = LayoutInflater.from(context);
            listItems = data;
        }

        @Override
        public int getCount()
        {
            return listItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row position doubles as the id, since nothing in this adapter reorders or edits the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ListItemView listItemView = null;
            // A null convertView means a fresh row: inflate it, look up its widgets once and cache
            // them in a ListItemView tag. Otherwise the cached holder is reused.
            if (convertView == null)
            {
                convertView = listContainer.inflate(R.layout.select_device_list_item, parent, false);
                listItemView = new ListItemView();
                listItemView.deviceType = (TextView)convertView.findViewById(R.id.device_type);
                listItemView.deviceName = (TextView)convertView.findViewById(R.id.device_name);
                listItemView.deviceNote = (TextView)convertView.findViewById(R.id.device_note);
                listItemView.icon = (ImageView)convertView.findViewById(R.id.imageView1);
                listItemView.midLine = convertView.findViewById(R.id.mid_line);
                convertView.setTag(listItemView);
            }
            else
            {
                listItemView = (ListItemView)convertView.getTag();
            }
            AddedDevice data = listItems.get(position);
            // Reset to visible first, because a recycled row may earlier have been the last row
            // and still have its divider hidden. Then hide it only for the final row: position 2
            // of 3 gives 2 + 1 == 3.
            listItemView.midLine.setVisibility(View.VISIBLE);
            if (position + 1 == listItems.size()) {
                listItemView.midLine.setVisibility(View.GONE);
            }
            listItemView.icon.setImageResource(data.getIconId());
            listItemView.deviceName.setText(data.getName());
            // The type is written as text into the row so onItemClick can parse it back with
            // Integer.parseInt; it must stay a plain integer string.
            listItemView.deviceType.setText(String.valueOf(data.getType()));
            listItemView.deviceNote.setText(data.getNote());
            return convertView;
        }
    }

    /**
     * Holder for one row's widgets, attached as the row's tag. Its private fields are reached
     * directly by the enclosing activity, which Java allows for inner classes.
     */
    public class ListItemView
    {
        private TextView deviceName;
        private TextView deviceType;
        private TextView deviceNote;
        private ImageView icon;
        private View midLine;

    }
    
    /**
     * Up navigation simply closes this screen; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
}
