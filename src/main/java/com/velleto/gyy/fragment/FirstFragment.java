/*
 * Builds a home screen from four remote lists (banners, questions, health articles, recommended
 * doctors) and an unread-notice check, and opens WebViewActivity with a "title" and "url" extra
 * for each tap. initView creates the empty lists, groups the bound views into fixed slot arrays
 * (three question slots, eight article slots), registers the fragment as the click listener and
 * attaches the doctor adapter. loadData's asynchronous Retrofit callbacks and onClick both use
 * those lists and arrays, so initView must run first. The callbacks replace the shared lists and
 * fill the slots, and onClick reads the same lists by index. Every page URL ends with the app
 * channel as its apptype parameter.
 */
package com.velleto.gyy.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.R;
import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.adapter.FragmentFirstAdapter;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseFragment;
import com.velleto.gyy.bean.BannerBean;
import com.velleto.gyy.bean.DoctorBean;
import com.velleto.gyy.bean.KnowledgeBean;
import com.velleto.gyy.bean.QuestionBean;
import com.velleto.gyy.bean.ResultBean;
import com.velleto.gyy.utils.BannerImageLoader;
import com.velleto.gyy.utils.ImageLoader;
import com.velleto.gyy.utils.SharedPrefs;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.view.MyListView;
import com.yyydjk.library.BannerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Layout and lifecycle hooks come from BaseFragment; this class supplies the layout id, the view
 * setup, the data loading and a single click handler.
 */
public class FirstFragment extends BaseFragment {

    @BindView(R.id.quest_lin)
    LinearLayout questLin;
    @BindView(R.id.setting)
    ImageView setting;
    @BindView(R.id.online_hosp_lin)
    LinearLayout online_hospLin;
    @BindView(R.id.online_reg_lin)
    LinearLayout online_regLin;
    @BindView(R.id.accrod_drug_lin)
    LinearLayout accrodLin;
    @BindView(R.id.self_ins_lin)
    LinearLayout selfLin;
    @BindView(R.id.good_lin)
    LinearLayout goodLin;
    @BindView(R.id.wd_more)
    TextView wdMore;
    @BindView(R.id.knowledge_more)
    TextView knowledgeMore;
    @BindView(R.id.banner)
    BannerLayout bannerLayout;  //轮播图
    /**
     * The user_icon, user_name, time, user_text, desc and count views come in threes, one set per
     * question slot; initView gathers each kind into an array indexed by slot.
     */
    @BindView(R.id.user_icon_1)
    ImageView userIcon1;
    @BindView(R.id.user_icon_2)
    ImageView userIcon2;
    @BindView(R.id.user_icon_3)
    ImageView userIcon3;
    @BindView(R.id.user_name_1)
    TextView userName1;
    @BindView(R.id.user_name_2)
    TextView userName2;
    @BindView(R.id.user_name_3)
    TextView userName3;
    @BindView(R.id.time_1)
    TextView timeTv1;
    @BindView(R.id.time_2)
    TextView timeTv2;
    @BindView(R.id.time_3)
    TextView timeTv3;
    @BindView(R.id.user_text_1)
    TextView userText1;
    @BindView(R.id.user_text_2)
    TextView userText2;
    @BindView(R.id.user_text_3)
    TextView userText3;
    @BindView(R.id.desc_1)
    TextView desc1;
    @BindView(R.id.desc_2)
    TextView desc2;
    @BindView(R.id.desc_3)
    TextView desc3;
    @BindView(R.id.count_1)
    TextView countTv1;
    @BindView(R.id.count_2)
    TextView countTv2;
    @BindView(R.id.count_3)
    TextView countTv3;
    /**
     * Tapping one of these containers opens the question at the same index (0, 1, 2) of the
     * questions list.
     */
    @BindView(R.id.wenda_lin_1)
    LinearLayout wenDaLin1;
    @BindView(R.id.wenda_lin_2)
    LinearLayout wenDaLin2;
    @BindView(R.id.wenda_lin_3)
    LinearLayout wenDaLin3;
    /**
     * The img and tv views come in eights, one image and one title per article slot, again grouped
     * into arrays by initView.
     */
    @BindView(R.id.img_1)
    ImageView img1;
    @BindView(R.id.img_2)
    ImageView img2;
    @BindView(R.id.img_3)
    ImageView img3;
    @BindView(R.id.img_4)
    ImageView img4;
    @BindView(R.id.img_5)
    ImageView img5;
    @BindView(R.id.img_6)
    ImageView img6;
    @BindView(R.id.img_7)
    ImageView img7;
    @BindView(R.id.img_8)
    ImageView img8;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.tv_4)
    TextView tv4;
    @BindView(R.id.tv_5)
    TextView tv5;
    @BindView(R.id.tv_6)
    TextView tv6;
    @BindView(R.id.tv_7)
    TextView tv7;
    @BindView(R.id.tv_8)
    TextView tv8;
    /**
     * The health_relative containers are the tap targets for the eight article slots; container n
     * opens the article at index n-1 of the knowledges list.
     */
    @BindView(R.id.health_relative_1)
    RelativeLayout healthRel1;
    @BindView(R.id.health_relative_2)
    RelativeLayout healthRel2;
    @BindView(R.id.health_relative_3)
    RelativeLayout healthRel3;
    @BindView(R.id.health_relative_4)
    RelativeLayout healthRel4;
    @BindView(R.id.health_relative_5)
    RelativeLayout healthRel5;
    @BindView(R.id.health_relative_6)
    RelativeLayout healthRel6;
    @BindView(R.id.health_relative_7)
    RelativeLayout healthRel7;
    @BindView(R.id.health_relative_8)
    RelativeLayout healthRel8;
    @BindView(R.id.tuijian_more)
    TextView tjMore;
    @BindView(R.id.listview)
    MyListView listView;
    @BindView(R.id.unreadImg)
    ImageView redDot; //未读标志
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    //秒级时间戳转换为 HH:mm
    public static String formatTime(String timeStr) {
        // Uses the device's default time zone, so the same timestamp can show a different HH:mm on
        // devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string. The
        // 1000L factor makes the multiplication run in long, so second counts above about 2.1
        // million do not overflow int; for example "3600" becomes 3,600,000 ms, shown as 01:00 in
        // UTC.
        int i = Integer.parseInt(timeStr);
        return sdf.format(new Date(i * 1000L));
    }

    /**
     * Built once in initView over the doctors list; loadDoctors later hands it the response list
     * through setDoctors.
     */
    private FragmentFirstAdapter doctorAdapter;

    private ImageView[] questionUserIcons; //用户头像
    private TextView[] questionUserNames; //用户昵称
    private TextView[] questionTimes;  //提问时间
    private TextView[] questionTexts; //问题标题
    private TextView[] questionDescs; //问题详情
    private TextView[] questionCounts; //回复数量
    /**
     * Article slots: the image and title at the same index belong to the same article.
     */
    private ImageView[] knowledgeImages;
    private TextView[] knowledgeTitles;

    private List<BannerBean.Bean> banners; //轮播图
    /**
     * Filled from each banner's picture field in response order, so the picture shown at a banner
     * position matches the banner entry used by the click listener.
     */
    private List<String> bannerUrls;
    /**
     * These lists start empty and are replaced by the response lists in the callbacks; onClick and
     * the item click listeners index into whichever list is current.
     */
    private List<QuestionBean.QBean> questions;
    private List<KnowledgeBean.KBean> knowledges;
    private List<DoctorBean.DBean> doctors;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_first;
    }

    @Override
    protected void initView() {
        //（1）初始化数据
        banners = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        questions = new ArrayList<>();
        knowledges = new ArrayList<>();
        doctors = new ArrayList<>();

        //（2）加载布局数据
        questionUserIcons = new ImageView[]{userIcon1, userIcon2, userIcon3};
        questionUserNames = new TextView[]{userName1, userName2, userName3};
        questionTimes = new TextView[]{timeTv1, timeTv2, timeTv3};
        questionTexts = new TextView[]{userText1, userText2, userText3};
        questionDescs = new TextView[]{desc1, desc2, desc3};
        questionCounts = new TextView[]{countTv1, countTv2, countTv3};
        knowledgeImages = new ImageView[]{img1, img2, img3, img4, img5, img6, img7, img8};
        knowledgeTitles = new TextView[]{tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8};

        //（3）设置点击事件
        questLin.setOnClickListener(this);
        setting.setOnClickListener(this);
        online_hospLin.setOnClickListener(this);
        online_regLin.setOnClickListener(this);
        accrodLin.setOnClickListener(this);
        selfLin.setOnClickListener(this);
        goodLin.setOnClickListener(this);
        wdMore.setOnClickListener(this);
        knowledgeMore.setOnClickListener(this);
        tjMore.setOnClickListener(this);
        wenDaLin1.setOnClickListener(this);
        wenDaLin2.setOnClickListener(this);
        wenDaLin3.setOnClickListener(this);

        healthRel1.setOnClickListener(this);
        healthRel2.setOnClickListener(this);
        healthRel3.setOnClickListener(this);
        healthRel4.setOnClickListener(this);
        healthRel5.setOnClickListener(this);
        healthRel6.setOnClickListener(this);
        healthRel7.setOnClickListener(this);
        healthRel8.setOnClickListener(this);

        //(4)设置listview 适配器
        doctorAdapter = new FragmentFirstAdapter(context, doctors);
        listView.setAdapter(doctorAdapter);


        // Moves the enclosing ScrollView to the top.
        scrollView.smoothScrollTo(0, 0);

        // Keeps the nested list from taking focus, which would otherwise scroll the enclosing
        // ScrollView to the list.
        listView.setFocusable(false);
    }

    /**
     * The five requests are enqueued one after another and may finish in any order. Each callback
     * touches only its own list and views, so none depends on another's result.
     */
    @Override
    protected void loadData() {
        //(1)加载轮播图
        loadBanners();
        //(2)加载问答列表
        loadQuestions();
        //(3)加载健康知识列表
        loadKnowledge();
        //(4)加载推荐名医列表
        loadDoctors();
        //(5)检查未读消息
        checkUnreadMessages();

        // The tapped position indexes the banners list. The channel is appended with "&", so the
        // banner link is expected to carry a query string already: a link ending in "?id=1"
        // becomes "?id=1&apptype=" followed by the channel.
        bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (banners != null) {
                    String title = banners.get(position).getAdv_title();
                    String url = banners.get(position).getAdv_pic_url();
                    logMessage(url);
                    url += "&apptype=" + MyApplication.channel;
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        // The position indexes the doctors field, which loadDoctors keeps equal to the list given
        // to the adapter, so a tapped row maps to the doctor it shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = "名医推荐";

                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                // The doctor id is appended directly after doctor_id=; for id "15" the tail reads
                // "doctor_id=15&knowledge_type=2&apptype=" plus the channel.
                String url = "https://www.medportal.example/doctor/index.php?ctls=doctor_index&meds=doctor_content&doctor_id=";
                url += doctors.get(position).getDoctor_id()
                        + "&knowledge_type=2&apptype=" + MyApplication.channel;
                webIntent.putExtra("title", title);
                webIntent.putExtra("url", url);
                startActivity(webIntent);
            }
        });
    }

    /**
     * Each case picks a page title and URL. The question and article cases return without starting
     * anything when their list is too short. A question slot opens only when at least three
     * questions are loaded, and an article slot only when at least eight articles are, whichever
     * slot was tapped.
     */
    @Override
    public void onClick(View v) {
        String title = "";
        String url = "";
        // Created before the switch; an early return simply drops it unused.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        switch (v.getId()) {
            // These fixed entries need no loaded data: the URL is a constant page address plus the
            // channel.
            case R.id.quest_lin:
                title = "快速提问";
                url = "https://www.medportal.example/doctor/index.php?ctls=doctor_question&meds=question_add&question_type=2&apptype=" + MyApplication.channel;
                break;
            case R.id.setting:
                title = "消息";
                url = "https://www.medportal.example/gxpub/index.php?ctls=member_announce&meds=announce&apptype=" + MyApplication.channel;
                break;
            case R.id.online_hosp_lin:
                title = "在线医馆";
                url = "https://www.medportal.example/oml/index.php?ctls=oml_hospital&meds=medical_list&apptype=" + MyApplication.channel;
                break;
            case R.id.online_reg_lin:
                title = "在线挂号";
                url = "https://www.medportal.example/oml/index.php?ctls=oml_hospital&meds=to_redirect&apptype=" + MyApplication.channel;
                break;
            case R.id.accrod_drug_lin:
                title = "照方抓药";
                url = "https://www.medportal.example/gxpub/index.php?ctls=buy&meds=buy_rx_step1&apptype=" + MyApplication.channel;
                break;
            case R.id.self_ins_lin:
                title = "健康自诊";
                url = "https://www.medportal.example/gxpub/index.php?ctls=autognosis&meds=index&apptype=" + MyApplication.channel;
                break;
            case R.id.good_lin:
                title = "好孕中国";
                url = "https://www.medportal.example/mensper/index.php?ctls=clendar&meds=life_stage&analysis=analysis&footpage=0&apptype=" + MyApplication.channel;
                break;
            case R.id.knowledge_more:
                title = "健康知识";
                url = "https://www.medportal.example/knw/index.php?ctls=knowledge&meds=knowledge_index&apptype=" + MyApplication.channel;
                break;
            case R.id.wd_more:
                title = "精选问答";
                url = "https://www.medportal.example/doctor/index.php?ctls=question_index&meds=question_list&question_list_type=3&param=4&apptype=" + MyApplication.channel;
                break;
            case R.id.tuijian_more:
                title = "名医推荐";
                url = "https://www.medportal.example/doctor/index.php?ctls=doctor_index&meds=doctor_search&toppage=1&apptype=" + MyApplication.channel;
                break;
            // An answered question is one whose doctor_id is non-empty. It opens the chat page; an
            // unanswered one opens the detail page. For question id "42" with doctor_id "7" the
            // URL ends "question_id=42&apptype=" plus the channel.
            case R.id.wenda_lin_1:
                title = "精选问答";
                if (questions.size() >= 3) {
                    String id = questions.get(0).getQuestion_id();
                    //根据 doctor_id 判断是否已经回答
                    if (!questions.get(0).getDoctor_id().equals("")) {  //如果已经回答
                        url = "https://www.medportal.example/webim/index.php?ctls=question_im&meds=member_chat&question_id=";
                        url += id + "&apptype=" + MyApplication.channel;
                    } else { //如果未回答 去回答
                        url = "https://www.medportal.example/doctor/index.php?ctls=question_index&meds=question_detail&footpage=0&question_id=";
                        url += id + "&question_list_type=4&recommend=4&apptype=" + MyApplication.channel;
                    }
                } else {
                    return;
                }
                break;
            // Same rule as the first slot, applied to the question at index 1.
            case R.id.wenda_lin_2:
                title = "精选问答";
                if (questions.size() >= 3) {
                    String id = questions.get(1).getQuestion_id();
                    if (!questions.get(1).getDoctor_id().equals("")) { //如果已经回答
                        url = "https://www.medportal.example/webim/index.php?ctls=question_im&meds=member_chat&question_id=";
                        url += id + "&apptype=" + MyApplication.channel;
                    } else { //如果未回答 去回答
                        url = "https://www.medportal.example/doctor/index.php?ctls=question_index&meds=question_detail&footpage=0&question_id=";
                        url += id + "&question_list_type=4&recommend=4&apptype=" + MyApplication.channel;
                    }
                } else {
                    return;
                }
                break;
            // Same rule again, for the question at index 2.
            case R.id.wenda_lin_3:
                title = "精选问答";
                if (questions.size() >= 3) {
                    String id = questions.get(2).getQuestion_id();
                    if (!questions.get(2).getDoctor_id().equals("")) {  //如果已经回答
                        url = "https://www.medportal.example/webim/index.php?ctls=question_im&meds=member_chat&question_id=";
                        url += id + "&apptype=" + MyApplication.channel;
                    } else { //如果未回答 去回答
                        url = "https://www.medportal.example/doctor/index.php?ctls=question_index&meds=question_detail&footpage=0&question_id=";
                        url += id + "&question_list_type=4&recommend=4&apptype=" + MyApplication.channel;
                    }
                } else {
                    return;
                }
                break;
            // Article slots open the article detail page for the article at the slot's index; this
            // first container reads index 0, and health_relative_3 reads index 2.
            case R.id.health_relative_1:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(0).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
            // Article at index 1; the URL shape is identical across all eight article cases.
            case R.id.health_relative_2:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(1).getArticle_id() + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
            case R.id.health_relative_3:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(2).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;

            case R.id.health_relative_4:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(3).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;

            case R.id.health_relative_5:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(4).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
            case R.id.health_relative_6:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(5).getArticle_id() + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
            case R.id.health_relative_7:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(6).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
            case R.id.health_relative_8:
                title = "健康知识";
                if (knowledges.size() >= 8) {
                    url = "https://www.medportal.example/cms/index.php?ctls=twoarticle&meds=article_detail&article_id=";
                    url += knowledges.get(7).getArticle_id()
                            + "&footpage=0&knowledge_type=2&apptype=" + MyApplication.channel;
                } else {
                    return;
                }

                break;
        }
        // Every path that reaches here sends both extras. For a view id with no case they stay
        // empty strings.
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        startActivity(intent);
    }

    /**
     * Retrofit gives a null body for non-2xx responses, so those are ignored like network
     * failures. Any result_code other than "SUCCESS" shows the server's error description as a
     * toast.
     */
    private void loadBanners() {
        ApiRequests.getBanners().enqueue(new Callback<BannerBean>() {
            @Override
            public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {
                if (response.body() == null) return;
                logMessage(response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")) {
                    // Replacing the list here keeps the banner positions seen by the click
                    // listener in step with the pictures set below.
                    banners = response.body().getData();
                    for (BannerBean.Bean bean : banners) {
                        bannerUrls.add(bean.getAdv_pic());
                    }
                    // BannerImageLoader draws each picture URL into the carousel.
                    bannerLayout.setImageLoader(new BannerImageLoader());
                    bannerLayout.setViewUrls(bannerUrls);
                } else {
                    showToast(response.body().getErr_code_desc());
                }
            }

            // A network failure leaves the carousel empty, with no message.
            @Override
            public void onFailure(Call<BannerBean> call, Throwable t) {
            }
        });
    }

    /**
     * Same response rules as loadBanners, but the data fills the three question slots built in
     * initView.
     */
    private void loadQuestions() {
        ApiRequests.getQuestions().enqueue(new Callback<QuestionBean>() {
            @Override
            public void onResponse(Call<QuestionBean> call, Response<QuestionBean> response) {
                if (response.body() == null) return;
                logMessage(response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")) {
                    questions = response.body().getData();
                    // Fills up to three slots, one per question the response carries. The three
                    // slots match the arrays built in initView.
                    for (int i = 0; i < 3 && i < questions.size(); i++) {
                        QuestionBean.QBean bean = questions.get(i);
                        //加载头像
                        ImageLoader.getRequestManager(context).loadDrawable(bean.getMember_avator()).placeholderRes(R.drawable.user_default_60).into(questionUserIcons[i]);
                        String member_nickname = bean.getMember_nickname();
                        // A missing nickname is shown with the anonymous label instead.
                        if (member_nickname == null) {
                            questionUserNames[i].setText("匿名");
                        } else {
                            questionUserNames[i].setText(member_nickname);
                        }
                        //值为时间戳 根据时间戳来转换
                        questionTimes[i].setText(formatTime(bean.getQuestion_submit_time()));


                        String member_sex = "";
                        // Only the exact value "1" gives the male label; any other value,
                        // including an empty string, gives the female label.
                        if (bean.getMember_sex().equals("1")) {
                            member_sex = "男";
                        } else {
                            member_sex = "女";
                        }
                        // The text is "(", the sex label, a full-width comma, the age, ")" and
                        // then the title; sex "1", age "30" and title "T" give the male label and
                        // 30 in brackets followed by T.
                        questionTexts[i].setText("(" + member_sex + "，" + bean.getMember_age() + ")" + bean.getQuestion_title());
                        questionDescs[i].setText(bean.getQuestion_desc());
                        //问题回复数量
                        questionCounts[i].setText(bean.getAnswer_count() + "回复");
                    }
                } else {
                    showToast(response.body().getErr_code_desc());
                }
            }

            @Override
            public void onFailure(Call<QuestionBean> call, Throwable t) {

            }
        });
    }

    /**
     * Same response rules as the other loaders, without logging the body. Fills up to eight
     * article slots.
     */
    private void loadKnowledge() {
        ApiRequests.getKnowledge().enqueue(new Callback<KnowledgeBean>() {
            @Override
            public void onResponse(Call<KnowledgeBean> call, Response<KnowledgeBean> response) {
                if (response.body() == null) return;
                if (response.body().getResult_code().equals("SUCCESS")) {
                    knowledges = response.body().getData();
                    // Same rule as the questions: up to eight slots are filled, one per article.
                    for (int i = 0; i < 8 && i < knowledges.size(); i++) { //取出前8条数据
                        KnowledgeBean.KBean bean = knowledges.get(i);
                        // One square default image serves as both the placeholder and the error
                        // image, so a failed load looks the same as a missing one.
                        ImageLoader.getRequestManager(context).loadDrawable(bean.getIndex_img()).placeholderRes(R.drawable.public_default_square)
                                .errorRes(R.drawable.public_default_square).into(knowledgeImages[i]);
                        knowledgeTitles[i].setText(bean.getArticle_title());
                    }
                } else {
                    showToast(response.body().getErr_code_desc());
                }
            }

            @Override
            public void onFailure(Call<KnowledgeBean> call, Throwable t) {

            }
        });
    }

    /**
     * On success the doctors field and the adapter's data are replaced together, which keeps the
     * list's row clicks indexing the rows on screen.
     */
    private void loadDoctors() {
        ApiRequests.getRecommendedDoctors().enqueue(new Callback<DoctorBean>() {
            @Override
            public void onResponse(Call<DoctorBean> call, Response<DoctorBean> response) {
                if (response.body() == null) return;
                logMessage(response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")) {
                    doctors = response.body().getData();
                    doctorAdapter.setDoctors(doctors);
                } else {
                    showToast(response.body().getErr_code_desc());
                }
            }

            @Override
            public void onFailure(Call<DoctorBean> call, Throwable t) {

            }
        });
    }


    /**
     * Sends the saved token to the notice check. Unlike the other loaders, a non-SUCCESS result
     * shows no toast and leaves the red dot as it was.
     */
    private void checkUnreadMessages() {
        ApiRequests.checkNotice(SharedPrefs.getToken(context)).enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if (response.body() == null) return;
                logMessage("是否存在未读消息：" + response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")) {
                    // Any count other than the exact string "0" shows the dot; "3" shows it and
                    // "0" hides it.
                    if (!response.body().getAnnounce_num().equals("0")) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {

            }
        });
    }

}
