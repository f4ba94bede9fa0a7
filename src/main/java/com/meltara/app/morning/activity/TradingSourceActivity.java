/*
 * Shows a ring chart of trading totals split by source, using the "online" block of a JSON payload
 * when type is 1 and the "live" block when type is 2, over a 7- or 30-day window. init reads the
 * type, day, store id and first payload from the launching Intent. initView highlights the current
 * day tab, sets the title, and parses the payload 300 ms later. Tapping the day tab that is not
 * already active requests fresh data for that window and store, and the response goes through the
 * same resolveJson path. Each parse replaces the list that the detail line (number, title, image)
 * reads from.
 */
package com.meltara.app.morning.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.Trading;
import com.meltara.app.morning.bean.TradingList;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.DataCircleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingSourceActivity extends BaseActivity
{
    private DataCircleView dataCircleView;
    private TextView tv_number, tv_type, tv_d7, tv_d30;
    private ImageView img;
    /**
     * type picks the JSON block (1 online, 2 live; any other value parses nothing); day is the
     * window length, 7 or 30, also sent as the "day" request parameter.
     */
    private int type, day;
    /**
     * Rebuilt on every successful branch of resolveJson and read by setTextAndImage, so it stays
     * null until a parse has run.
     */
    private TradingList list;
    /**
     * total is the overall figure handed to the chart; selected is the store id from the Intent,
     * sent as "storeId" on every refresh.
     */
    private String total, selected;
    /**
     * First payload; if the Intent string does not parse, the exception is only printed and this
     * stays null.
     */
    private JSONObject json;
    
    public TradingSourceActivity()
    {
        super(R.layout.activity_trading_source);
    }
    
    @Override
    protected void init()
    {
        dataCircleView = (DataCircleView)findViewById(R.id.surfaceview);
        tv_number = (TextView)findViewById(R.id.number);
        tv_type = (TextView)findViewById(R.id.type);
        tv_d7 = (TextView)findViewById(R.id.d7);
        tv_d30 = (TextView)findViewById(R.id.d30);
        img = (ImageView)findViewById(R.id.img);
        
        // A missing "type" extra gives 0 and a missing "day" gives 7.
        type = getIntent().getIntExtra("type", 0);
        day = getIntent().getIntExtra("day", 7);
        selected = getIntent().getStringExtra("selected");
        try
        {
            json = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void initView()
    {
        // The tab highlight is set from the Intent's day before any data is shown.
        setTextColor(day);
        mTitleBar.setTitleText(type == 1 ? "线上交易来源" : "线下交易来源");
        // Posting on the title bar runs the parse on the UI thread 300 ms later, so the chart is
        // filled after the layout is set up.
        mTitleBar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                resolveJson(json);
            }
        }, 300);
    }
    
    /**
     * Both branches build the list the same way from a {total, data[]} object; online entries keep
     * a numeric source id and live entries a source string. The list is then passed to the chart,
     * and the first entry is shown in the detail line.
     */
    private void resolveJson(JSONObject json)
    {
        try
        {
            if(type == 1)
            {
                list = new TradingList();
                JSONArray jsonArray = json.getJSONObject("online").getJSONArray("data");
                total = json.getJSONObject("online").getString("total");
                
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject j = jsonArray.getJSONObject(i);
                    Trading data = new Trading();
                    // Percent arrives as a fraction and is stored scaled, e.g. 0.375 becomes
                    // 37.5f.
                    data.percent = (float) (j.getDouble("percent") * 100.0);
                    data.sourceId = j.getInt("type");
                    data.total = j.getString("total");
                    data.type = 1;
                    list.add(data);
                }
                // The selection callback ignores position and redisplays entry 0.
                dataCircleView.setData(total, list, true, new DataCircleView.OnCircleItemClickListener()
                {
                    @Override
                    public void OnItemSelected(int position)
                    {
                        setTextAndImage(0);
                    }
                });
            }else if(type == 2)
            {
                list = new TradingList();
                JSONArray jsonArray = json.getJSONObject("live").getJSONArray("data");
                total = json.getJSONObject("live").getString("total");
                
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject j = jsonArray.getJSONObject(i);
                    Trading data = new Trading();
                    data.percent = (float) (j.getDouble("percent") * 100.0);
                    data.source = j.getString("source");
                    data.total = j.getString("total");
                    data.type = 2;
                    list.add(data);
                }
                dataCircleView.setData(total, list, true, new DataCircleView.OnCircleItemClickListener()
                {
                    @Override
                    public void OnItemSelected(int position)
                    {
                        setTextAndImage(0);
                    }
                });
            }
            // A missing key throws before this line, so the detail line keeps whatever it showed
            // before.
            setTextAndImage(0);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void setEvent()
    {
    
    }
    
    @Override
    protected void setListener()
    {
        setTextListener();
    }
    
    /**
     * Copies the number, title and large icon of entry i into the detail line; the null check
     * covers a null element returned by get.
     */
    private void setTextAndImage(int i)
    {
        Trading data = list.get(i);
        if(data != null)
        {
            tv_number.setText(data.getNumber());
            tv_type.setText(data.getTitle());
            img.setImageResource(data.getBigImageId());
        }
    }
    
    private void setTextListener()
    {
        tv_d30.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a real change re-requests; tapping the active tab does nothing. day is
                // updated before the request, so the highlight moves even if the request later
                // fails.
                if(TradingSourceActivity.this.day != 30)
                {
                    TradingSourceActivity.this.day = 30;
                    setTextColor(30);
                    setHttpTrade();
                }
            }
        });
        tv_d7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(TradingSourceActivity.this.day != 7)
                {
                    TradingSourceActivity.this.day = 7;
                    setTextColor(7);
                    setHttpTrade();
                }
            }
        });
    }
    
    /**
     * Any day other than 7 is drawn as the 30-day tab being selected.
     */
    private void setTextColor(int day)
    {
        if(day == 7)
        {
            tv_d30.setTextColor(0xff343434);
            tv_d30.setBackground(getResources().getDrawable(R.drawable.datacompass_text_right_unselected));
            tv_d7.setTextColor(0xffffffff);
            tv_d7.setBackground(getResources().getDrawable(R.drawable.datacompass_text_left_selected));
        }else
        {
            tv_d7.setTextColor(0xff343434);
            tv_d7.setBackground(getResources().getDrawable(R.drawable.datacompass_text_left_unselected));
            tv_d30.setTextColor(0xffffffff);
            tv_d30.setBackground(getResources().getDrawable(R.drawable.datacompass_text_right_selected));
        }
    }
    
    /**
     * Sends day and storeId to the income-source endpoint behind a cancellable loading dialog
     * tagged with TAG. On success the response must have the same online/live shape as the first
     * payload; on error only the dialog closes, and the chart keeps its old data.
     */
    private void setHttpTrade()
    {
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_GET_INCOME_SOURCE, TAG);
        mHttpUtil.add("day", day + "");
        mHttpUtil.add("storeId", selected);
        HttpDialog.show(mContext, "正在加载");
        HttpDialog.setCancelable(true, TAG);
        mHttpUtil.send(new HttpInterface.HttpUtilListener()
        {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException
            {
                // Parsing runs before the dialog is dismissed, so the new chart is in place when
                // the dialog closes.
                resolveJson(json);
                HttpDialog.dismiss();
            }
            
            @Override
            public void ErrOperation(VolleyError error, int key, int posTag)
            {
                HttpDialog.dismiss();
            }
        }, false);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
