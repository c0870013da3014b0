/*
 * Shows three query pages in a ViewPager, kept in step with a row of three radio buttons and a
 * sliding indicator bar. Tapping a button moves the pager. A page change, from a tap or a swipe,
 * checks the matching button, recolours the three labels and slides the indicator from the old
 * page's slot to the new one. currentIndex holds the page the indicator last moved to, and the
 * order of the fragment list fixes which page each button selects.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.adapter.FragmentTabAdapter;
import com.zalvenor.www.fragment.LocalQueryFragment;
import com.zalvenor.www.fragment.SmsqueryFragment;
import com.zalvenor.www.fragment.VoiceQueryFragment;

import java.util.ArrayList;
import java.util.List;

public class QueryActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private Context context;

    //动画指示条
    private View indicatorView;

    //视图分页
    private ViewPager viewPager;
    private SmsqueryFragment fragmentOne;
    private VoiceQueryFragment fragmentTwo;
    private LocalQueryFragment fragmentThree;

    //适配器
    private FragmentTabAdapter pagerAdapter;

    //导航按钮
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;

    /**
     * Index of the page the indicator sits on. Each animation starts from currentIndex *
     * indicatorWidth, so the index is updated only after the animation is built.
     */
    private int currentIndex = 0;
    /**
     * One third of the screen width in pixels, giving one slot per tab.
     */
    private int indicatorWidth = 0;
    private Button headButton;
    private TextView headText;
    protected TranslateAnimation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query);
        context = this;
        headButton = (Button) findViewById(R.id.headimg);
        headText =  (TextView)findViewById(R.id.headtext);
        headButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryActivity.this.finish();
            }
        });
        headText.setText("查询编号");

        //导航初始化
        indicatorView = findViewById(R.id.indicatorView);
        radioButton1 = (RadioButton)findViewById(R.id.radiobutton1);
        radioButton2 = (RadioButton)findViewById(R.id.radiobutton2);
        radioButton3 = (RadioButton)findViewById(R.id.radiobutton3);

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        //获取屏幕参数
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        //计算导航栏移动动画的宽度
        indicatorWidth = dm.widthPixels/3;

        //实例化视图
        fragmentOne = new SmsqueryFragment();
        fragmentTwo = new VoiceQueryFragment();
        fragmentThree = new LocalQueryFragment();


        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Fires both for swipes and for setCurrentItem calls made by onCheckedChanged.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int arg0) {
                super.onPageSelected(arg0);
               
                switch(arg0){
                    case 0:
                        // The button is checked only when needed, so this does not re-enter
                        // onCheckedChanged needlessly. That method in turn skips setCurrentItem
                        // when the pager is already on the page.
                        if (!radioButton1.isChecked()) {
                            radioButton1.setChecked(true);
                        }
                        radioButton1.setTextColor(getResources().getColor(R.color.main_color));
                        radioButton2.setTextColor(getResources().getColor(R.color.textcolor));
                        radioButton3.setTextColor(getResources().getColor(R.color.textcolor));
                        // Slides from the old slot to 0. For example, from page 2 with a width of
                        // 360, the bar moves from 720 to 0.
                        animation = new TranslateAnimation(currentIndex * indicatorWidth , 0, 0, 0);
                        currentIndex = 0;
                        break;
                    case 1:
                        if (!radioButton2.isChecked()) {
                            radioButton2.setChecked(true);
                        }
                        radioButton1.setTextColor(getResources().getColor(R.color.textcolor));
                        radioButton2.setTextColor(getResources().getColor(R.color.main_color));
                        radioButton3.setTextColor(getResources().getColor(R.color.textcolor));
                        animation = new TranslateAnimation(currentIndex * indicatorWidth , indicatorWidth, 0, 0);
                        currentIndex = 1;
                        break;
                    case 2:
                        if (!radioButton3.isChecked()) {
                            radioButton3.setChecked(true);
                        }
                        radioButton1.setTextColor(getResources().getColor(R.color.textcolor));
                        radioButton2.setTextColor(getResources().getColor(R.color.textcolor));
                        radioButton3.setTextColor(getResources().getColor(R.color.main_color));
                        animation = new TranslateAnimation(currentIndex * indicatorWidth , indicatorWidth * 2, 0, 0);
                        currentIndex = 2;
                        break;
                    default:
                        break;
                }
                // animation is null until the first page change. fillAfter keeps the bar at the
                // end slot after the 300 ms slide, because a TranslateAnimation does not move the
                // view's layout position.
                if (animation != null){
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    indicatorView.startAnimation(animation);
                }
            }
        });

        // List positions 0, 1 and 2 must match radiobutton1, 2 and 3 and the case values in
        // onPageSelected.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(fragmentOne);
        list.add(fragmentTwo);
        list.add(fragmentThree);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch calls setCurrentItem only when the pager shows another page, which stops
        // onPageSelected and this listener from calling each other back and forth.
        if (checkedId == R.id.radiobutton1){
            if (viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
            }
        }else if(checkedId == R.id.radiobutton2){
            if (viewPager.getCurrentItem() != 1){
                viewPager.setCurrentItem(1);
            }
        }else if(checkedId == R.id.radiobutton3){
            if (viewPager.getCurrentItem() != 2){
                viewPager.setCurrentItem(2);
            }
        }
    }

    

}
