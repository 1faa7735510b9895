/*
 * Shows a pedometer screen fed by StepDetector.CURRENT_SETP and StepCounterService.FLAG. A
 * background thread wakes every 300 ms and, while the flag is set, posts an empty message. The
 * handler then derives steps, distance, calories, speed and elapsed time on the UI thread and
 * refreshes the views. The start and stop buttons start or stop the service, store the run's start
 * time in the "Time" preferences, or reset all counters. The activity also listens to every sensor
 * to redraw a stacked bar chart of readings, and it shows battery temperature from battery
 * broadcasts. Step length, weight and target come from SettingsActivity.sharedPreferences.
 */
package com.mobile.mes.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.imap.R;
import com.mobile.mes.util.StepDetector;
import com.mobile.mes.view.RoundProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class StepCountActivity extends Activity implements View.OnClickListener,
        SensorEventListener {

    private Button backbt;
    private Button setimg;

    private TextView distanceshow;
    /**
     * Milliseconds of walking: the banked tempTime plus the current run. The handler recomputes it
     * on each message.
     */
    private long timer = 0;// 移动时间
    /**
     * Set by the start button. The polling thread only logs with it, while the handler reads the
     * start time back from preferences.
     */
    private long startTimer = 0;
    /**
     * Time banked before the current run. Start copies timer into it so a resumed run keeps
     * counting, and stop resets it to 0.
     */
    private long tempTime = 0;
    private Double distance = 0.0;// 距离
    private Double calories = 0.0;// 热量
    private Double speed = 0.0;// 速度

    private RoundProgressBar mAbProgressBar;
    private Button bt_start;
    private Button bt_stop;
    private TextView tv_time;
    private TextView stepnumbershow;
    private TextView stepnumber;
    private TextView tv_speed;
    private TextView tv_temperature;

    private int recLen = 0;
    private int step_length = 0;
    private int weight = 0;
    private int total_step = 0;
    /**
     * initView overwrites this with the stored target, defaulting to 100, and uses it as the
     * progress bar's maximum.
     */
    private int targetStep = 10000;
    private SensorManager mSensorManager;
    private LinearLayout chart;
    private GraphicalView chartview;
    private SalesStackedBarChart salesStackedBarChart;


    public static SharedPreferences sharedPreferences;

    private Thread thread;

    /**
     * 用于接收线程发出的消息，设置步数，时间，速度，里程等信息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Distance is computed first because calories and speed use it. They use the timer
            // from the previous message, since timer is updated only at the end. Example: weight
            // 50, distance 100, timer 50000 gives calories 5.0 and speed 2.0.
            countDistance();
            if (timer != 0 && distance != 0) {
                calories = weight * distance * 0.001;
                speed = (distance * 1000) / timer;
            } else {
                calories = 0.0;
                speed = 0.0;
            }
            countStep();
            stepnumber.setText(total_step + "");
            mAbProgressBar.setProgress(total_step);
            distanceshow.setText(formatDouble(distance));
            stepnumbershow.setText(total_step + "");
            tv_speed.setText(formatDouble(speed));
            SharedPreferences pTime = getSharedPreferences("Time", Context.MODE_PRIVATE);
            String starttime = pTime.getString("time", "");
            // The "time" entry is written by the start button, and Long.parseLong needs it to hold
            // digits.
            long mStartTime = Long.parseLong(starttime);
            // Example: tempTime 60000 and a start 30000 ms ago give 90000, shown as "00:01:30".
            timer = tempTime + (System.currentTimeMillis() - mStartTime);
            tv_time.setText(getFormatTime(timer));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stepcount);


        // The settings preferences are a static held by SettingsActivity. They are created here
        // when still null because initView and init read them.
        if (SettingsActivity.sharedPreferences == null) {
            SettingsActivity.sharedPreferences = this.getSharedPreferences("setp_shared_preferences",
                    Context.MODE_PRIVATE);
        }
        // The receiver is removed again in onDestroy.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // initView must run first, since init writes into the views it finds.
        initView();
        init();

        if (thread == null) {// 线程处理
            thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    int tempStep = 0;
                    // Polls every 300 ms until onDestroy interrupts it and posts an update only
                    // while the counter service runs.
                    while (true) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            // Returning ends the thread once onDestroy interrupts it; an interrupt
                            // outside sleep is seen at the next sleep.
                            return;
                        }
                        if (StepCounterService.FLAG) {
                            Message msg = new Message();
                            if (tempStep != StepDetector.CURRENT_SETP) {
                                tempStep = StepDetector.CURRENT_SETP;
                            }
                            if (startTimer != System.currentTimeMillis()) {
                                // Logs the current run plus the banked time; the handler, not
                                // this thread, updates timer.
                                long elapsed = tempTime + (System.currentTimeMillis() - startTimer);
                                Log.e("$$$$$$$$", elapsed + "");
                            }
                            // The handler was created on the thread that built the activity, so
                            // handleMessage runs there rather than on this thread.
                            handler.sendMessage(msg);// 向Handler发送消息
                        }
                    }
                }
            };
            thread.start();
        }
    }

    private void initView() {
        backbt = (Button) findViewById(R.id.btn_Back);
        backbt.setOnClickListener(this);

        setimg = (Button) findViewById(R.id.img_set);
        setimg.setOnClickListener(this);

        stepnumber = (TextView) findViewById(R.id.stepNumber);
        tv_time = (TextView) findViewById(R.id.time_show);
        stepnumbershow = (TextView) findViewById(R.id.frequency);
        distanceshow = (TextView) findViewById(R.id.distance);
        tv_temperature = (TextView) findViewById(R.id.temperature);

        chart = (LinearLayout) findViewById(R.id.chart);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Every sensor is registered, including types onSensorChanged ignores; their events fall
        // through the switch but still rebuild the chart.
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : list) {
            mSensorManager.registerListener(StepCountActivity.this,
                    s, SensorManager.SENSOR_DELAY_NORMAL);
        }


        salesStackedBarChart = new SalesStackedBarChart();
        chartview = salesStackedBarChart.getView(StepCountActivity.this);
        chart.addView(chartview);

        tv_speed = (TextView) findViewById(R.id.speed);
        bt_start = (Button) findViewById(R.id.start);
        bt_start.setOnClickListener(this);
        bt_stop = (Button) findViewById(R.id.stop);
        bt_stop.setOnClickListener(this);

        mAbProgressBar = (RoundProgressBar) findViewById(R.id.circleProgressBar);

        // The target becomes the bar's maximum, so progress reads as total_step out of the target.
        targetStep = SettingsActivity.sharedPreferences.getInt("step_starget_value", 100);
        stepnumber.setText("0");
        mAbProgressBar.setMax(targetStep);
        mAbProgressBar.setCricleProgressColor(Color.BLUE);
        mAbProgressBar.setProgress(0);

        // total_step, distance and speed still hold their initial zeros here; init, which runs
        // next, computes and rewrites them.
        if (StepDetector.CURRENT_SETP == 0) {
            timer = 0;
            tempTime = 0;
            stepnumber.setText("0");
            tv_time.setText(getFormatTime(timer));
            mAbProgressBar.setProgress(0);
            distanceshow.setText(formatDouble(0.000));
            stepnumbershow.setText("0");
            tv_speed.setText(formatDouble(0.000));
            handler.removeCallbacks(thread);
        } else {
            timer = 0;
            tempTime = 0;
            stepnumber.setText(total_step + "");
            mAbProgressBar.setProgress(total_step);
            distanceshow.setText(formatDouble(distance));
            stepnumbershow.setText(total_step + "");
            tv_speed.setText(formatDouble(speed));

        }
    }

    private void init() {
        // Defaults are 70 for step length and 50 for weight when nothing is stored.
        step_length = SettingsActivity.sharedPreferences.getInt("step_length_value", 70);
        weight = SettingsActivity.sharedPreferences.getInt("weight_value", 50);

        countDistance();
        countStep();


        // timer += tempTime runs before the test; because initView has just zeroed both, the else
        // branch is taken here.
        if ((timer += tempTime) != 0 && distance != 0) {
            calories = weight * distance * 0.001 * 1.036;
            speed = (distance * 1000) / (timer);
        } else {
            calories = 0.0;
            speed = 0.0;
        }

        tv_time.setText(getFormatTime(timer + tempTime));
        stepnumber.setText(total_step + "");
        mAbProgressBar.setProgress(total_step);
        distanceshow.setText(formatDouble(distance));
        stepnumbershow.setText(total_step + "");
        tv_speed.setText(formatDouble(speed));

        // Buttons follow the service flag. While running, start is off and stop reads pause. When
        // stopped with steps counted, stop stays on and reads cancel, so the next press resets.
        bt_start.setEnabled(!StepCounterService.FLAG);
        bt_stop.setEnabled(StepCounterService.FLAG);
        if (StepCounterService.FLAG) {
            bt_stop.setText(getString(R.string.pause));
        } else {
            if (StepDetector.CURRENT_SETP > 0) {
                bt_stop.setEnabled(true);
                bt_stop.setText(getString(R.string.cancel));
            }
        }
    }

    /**
     * 将传过来的值进行一个格式转换
     *
     * @param doubles 需要转换的数值
     * @return 转换后的数值
     */
    private String formatDouble(Double doubles) {
        // The pattern keeps at most two decimals and no grouping, e.g. 2.5 gives "2.5" and 3.0
        // gives "3".
        DecimalFormat format = new DecimalFormat("####.##");
        String distanceStr = format.format(doubles);
        // A result equal to the zero string resource is replaced by the double_zero resource.
        if (distanceStr.equals(getString(R.string.zero)))
            distanceStr = getString(R.string.double_zero);
        return distanceStr;
    }

    @Override
    public void onClick(View v) {
        // One intent serves both start and stop, since both address the same service.
        Intent serviceIntent = new Intent(StepCountActivity.this, StepCounterService.class);
        switch (v.getId()) {
            case R.id.btn_Back:// 返回按钮的处理
                finish();
                break;
            case R.id.img_set:// 设置按钮的处理
                startActivity(new Intent(StepCountActivity.this,
                        SettingsActivity.class));
                break;
            case R.id.start:// 开始按钮的处理
                startService(serviceIntent);

                Log.e("--------", "1111111111");
                bt_start.setEnabled(false);
                Log.e("========", "3333333333");
                bt_stop.setEnabled(true);
                Log.e("========", "4444444444");
                bt_stop.setText(getString(R.string.pause));
                Log.e("========", "5555555555");
                // The start time is committed to the "Time" preferences because the handler parses
                // it on every tick.
                startTimer = System.currentTimeMillis();
                SharedPreferences sharedPreferences = getSharedPreferences("Time", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("time", startTimer + "");
                editor.commit();
                Log.e("=========", startTimer + "");
                // Banking the current timer lets the handler add the new run on top of earlier
                // ones.
                tempTime = timer;
                break;
            case R.id.stop:// 停止按钮的处理
                stopService(serviceIntent);
                // While the flag is still set and steps exist, counts stay and the label becomes
                // cancel. Otherwise the step counter, times and every display are reset and stop
                // is disabled.
                if ((StepCounterService.FLAG)
                        && (StepDetector.CURRENT_SETP > 0)) {
                    bt_stop.setText(getString(R.string.cancel));
                } else {
                    StepDetector.CURRENT_SETP = 0;
                    timer = 0;
                    tempTime = 0;
                    bt_stop.setText(getString(R.string.pause));
                    bt_stop.setEnabled(false);
                    tv_time.setText(getFormatTime(timer));
                    mAbProgressBar.setProgress(0);
                    stepnumber.setText("0");
                    distanceshow.setText(formatDouble(0.000));
                    stepnumbershow.setText("0");
                    tv_speed.setText(formatDouble(0.000));
                    tv_temperature.setText("0");
                    handler.removeCallbacks(thread);
                }
                // Start is re-enabled in both branches.
                bt_start.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * 格式化时间，将毫秒转换为时:分:秒格式
     */
    private String getFormatTime(long time) {
        // Example: 3725000 ms is 3725 s, giving second 5, minute 2, hour 1, shown as "01:02:05".
        time = time / 1000;
        long second = time % 60;
        long minute = (time % 3600) / 60;
        long hour = (time) / 3600;

        // Prefixing "00" and keeping the last two characters pads to two digits, e.g. "005"
        // becomes "05"; hours of 100 or more keep only their last two digits.
        String strSecond = ("00" + second)
                .substring(("00" + second).length() - 2);
        String strMinute = ("00" + minute)
                .substring(("00" + minute).length() - 2);
        String strHour = ("00" + hour)
                .substring(("00" + hour).length() - 2);

        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * 计算距离
     */
    private void countDistance() {
        // n / 2 is integer division. With step_length 70, four steps give 2*3*70*0.01 = 4.2 and
        // five steps give (2*3+1)*70*0.01 = 4.9.
        if (StepDetector.CURRENT_SETP % 2 == 0) {
            distance = ((StepDetector.CURRENT_SETP / 2) * 3 * step_length * 0.01);
        } else {
            distance =
                    (((StepDetector.CURRENT_SETP / 2) * 3 + 1) * step_length * 0.01);
        }
    }

    /**
     * 计算步数
     */
    private void countStep() {
        if (StepDetector.CURRENT_SETP % 2 == 0) {
            total_step = (StepDetector.CURRENT_SETP);

        } else {
            total_step = ((StepDetector.CURRENT_SETP) + 1);
        }
        // This assignment sets the result, so total_step equals CURRENT_SETP whatever its parity,
        // e.g. 5 stays 5.
        total_step = StepDetector.CURRENT_SETP;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of what onCreate took: the sensor listeners, the battery receiver and the
        // polling thread.
        mSensorManager.unregisterListener(this);
        unregisterReceiver(mBatInfoReceiver);
        // Interrupting makes the polling thread's sleep throw, and the thread returns.
        thread.interrupt();
    }

    /**
     * Latest reading per sensor and axis, as x, y and z triples. onSensorChanged writes one
     * sensor's triple and then rebuilds the chart from all of them.
     */
    float x_accellerometer = 0;
    float x_linear_accelleration = 0;
    float x_gyroscope = 0;
    float x_pressure = 0;
    float x_magnetic_field = 0;
    float x_light = 0;
    float y_accellerometer = 0;
    float y_linear_accelleration = 0;
    float y_gyroscope = 0;
    float y_pressure = 0;
    float y_magnetic_field = 0;
    float y_light = 0;
    float z_accellerometer = 0;
    float z_linear_accelleration = 0;
    float z_gyroscope = 0;
    float z_pressure = 0;
    float z_magnetic_field = 0;
    float z_light = 0;

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, with 0 when absent. Example:
                // 315 gives 31.5, shown as "31℃".
                BatteryT = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                tv_temperature.setText((int) (BatteryT * 0.1) + "℃");
            }

        }
    };

    /**
     * Raw battery temperature in tenths of a degree, as received.
     */
    private double BatteryT;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Casting to int drops the fraction before storing as float, e.g. 9.81 becomes
                    // 9.0.
                    x_accellerometer = (int) event.values[0];
                    y_accellerometer = (int) event.values[1];
                    z_accellerometer = (int) event.values[2];
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    x_gyroscope = (int) event.values[0];
                    y_gyroscope = (int) event.values[1];
                    z_gyroscope = (int) event.values[2];
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    x_magnetic_field = (int) event.values[0];
                    y_magnetic_field = (int) event.values[1];
                    z_magnetic_field = (int) event.values[2];
                    break;
                // Pressure and light report one value, so each axis repeats it.
                case Sensor.TYPE_PRESSURE:
                    // Each reading is scaled and truncated, e.g. 1013.25 / 1012 is about 1.001,
                    // stored as 1.
                    x_pressure = scalePressure(event.values[0]);
                    y_pressure = scalePressure(event.values[0]);
                    z_pressure = scalePressure(event.values[0]);
                    break;
                case Sensor.TYPE_LIGHT:
                    x_light = (int) event.values[0];
                    y_light = (int) event.values[0];
                    z_light = (int) event.values[0];
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    // Noise is zeroed before the fraction is dropped, so -0.5 becomes 0 and -1.7
                    // becomes -1.
                    x_linear_accelleration = (int) filterNoise(event.values[0]);
                    y_linear_accelleration = (int) filterNoise(event.values[1]);
                    z_linear_accelleration = (int) filterNoise(event.values[2]);
                    break;
                default:
                    break;
            }
            // One series is built per title from the three rows below, so the chart must supply no
            // more than three titles.
            String mTitles[] = salesStackedBarChart.gettitles();
            List<double[]> mValues = new ArrayList<double[]>();
            // Each row lists six bars in a fixed order: accelerometer, linear acceleration,
            // gyroscope, pressure, magnetic field and light.
            mValues.add(new double[]{
                    x_accellerometer, x_linear_accelleration, x_gyroscope,
                    x_pressure, x_magnetic_field, x_light});
            mValues.add(new double[]{
                    y_accellerometer, y_linear_accelleration, y_gyroscope,
                    y_pressure, y_magnetic_field, y_light});
            mValues.add(new double[]{
                    z_accellerometer, z_linear_accelleration, z_gyroscope,
                    z_pressure, z_magnetic_field, z_light});

            XYMultipleSeriesDataset dataSet = salesStackedBarChart.getDataSet();

            int length = mTitles.length;
            // Old series are removed first so each event rebuilds the dataset from scratch instead
            // of stacking copies.
            for (XYSeries xySeries : dataSet.getSeries()) {
                dataSet.removeSeries(xySeries);
            }
            for (int i = 0; i < length; i++) {
                CategorySeries series = new CategorySeries(mTitles[i]);
                double[] v = mValues.get(i);
                int seriesLength = v.length;
                for (int k = 0; k < seriesLength; k++) {
                    series.add(v[k]);
                }

                dataSet.addSeries(series.toXYSeries());
            }
            // The view is invalidated so the chart redraws with the new dataset.
            chartview.invalidate();

        }

    }

    /**
     * 绝对值小于0.9的值视为0
     */
    public float filterNoise(float x) {
        // Example: 0.5 returns 0 and -1.2 returns -1.2 unchanged.
        return Math.abs(x) < 0.9 ? 0 : x;
    }

    public float scalePressure(float x) {
        // Divides by 1012 and truncates to a whole number, e.g. 2030 gives 2.
        x = x / 1012.0f;
        return (int) x;

    }


}
