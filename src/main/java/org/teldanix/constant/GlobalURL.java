package org.teldanix.constant;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.LoginInfo.Site;

/**
 * 全局url地址
 */
public class GlobalURL {
    public static String SPATH;
    /**
     * Selects the branch of setUrl: 1 rebuilds from the base hosts, 2 uses fixed hosts, and 3
     * rewrites the SITE_LOCAL_URL prefix to SITE_URL. Any other value makes setUrl change nothing.
     * It is read only when setUrl runs, so changing it alone moves no address.
     */
    public static int current = 1;
    public static int larMoreSize = 11;
    public static int smMoreSize = 10;

    /**
     * Has no initializer, so it is null while the fields below are built. Java string
     * concatenation turns that null into the text "null", so each field built on it starts out as
     * "null/ucenter/...". It keeps that value until setUrl with current 1 reassigns the fields
     * that branch covers, after this host has been set.
     */
    public static String SITE_LOGIN_URL;//登录主服务器地址
    /**
     * Base for most endpoints. The initializers read it once at class load, so assigning a new
     * value later changes no derived field until setUrl runs. It starts equal to SITE_URL, so
     * branch 3 of setUrl and getCeshiUrl change nothing until one of the two differs.
     */
    public static String SITE_LOCAL_URL = "http://portal.example";//地方服务器
    /**
     * Host of the test-course endpoints, and the replacement prefix used by getCeshiUrl and branch
     * 3 of setUrl.
     */
    public static String SITE_URL = "http://portal.example";//地方服务器

    /**
     * Built once at class load from SITE_LOGIN_URL; of the code shown, only branch 2 of setUrl
     * reassigns it, so branches 1 and 3 and updateUrl leave it as initialized.
     */
    public static String LOGIN_URL = SITE_LOGIN_URL + "/ucenter/login_login.action";//登录
    /**
     * Starts on SITE_LOGIN_URL, but setUrl with current 1 moves it to SITE_LOCAL_URL with a
     * different path and no trailing "?". updateUrl moves it again when the Site supplies JGURL.
     */
    public static String CHECK_TOKEN_URL = SITE_LOGIN_URL + "/ucenter/login_checkToken.action?";//验证令牌
    /**
     * Fields ending in "?" can take a query string appended directly. Those without one, such as
     * GET_MYSELF_URL and the .do and .json addresses, cannot.
     */
    public static String GET_MESSAGES_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlgetBulletins.action?";//获取公告
    public static String GET_DYNAMICMSG_URL = SITE_LOGIN_URL + "/ucenter/message_xlgetMessageList.action?";//获取动态信息
    public static String MARK_DYNAMIC_READ_URL = SITE_LOGIN_URL + "/ucenter/message_xlreadMessage.action?";//动态的操作（消息全部标记为已读）
    public static String MARK_READ_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlmarkReaded.action?";//公告的操作（消息全部标记为已读）
    public static String NOTIFY_CLICK_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlgetContent.action?";//公告内容的查询
    public static String TEACH_PLAN_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetStudyPlan.action?";//教学计划查询
    public static String SCORE_SELECT_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetCourseScore.action?";//成绩查询
    public static String SERVICEMENU_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetServiceMenu.action?";//获取学生服务栏目
    public static String DOWNURL = "";//升级地址
    public static String GET_SELECTEDCOURSE_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetStudentCourse.action?";//我的课程查询
    public static String GET_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlgetDynamics.action?";//获取动态列表信息
    public static String GET_MYATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyAttention.action?";//获取我关注的朋友
    public static String GET_MYFANS_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyFans.action?";//获取我的粉丝
    public static String GET_SELFDYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlgetSelfDynamic.action?";//获取本人动态列表信息
    public static String PUBLISH_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlpublishDynamic.action?";//发表微博动态
    public static String TUIJIAN_FRIEND_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyRecommendFriends.action?";//推荐的好友列表
    public static String FIND_FRIEND_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlfindFriends.action?";//搜好友
    public static String ADD_ATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xladdAttention.action?";//添加关注
    public static String DEL_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xldelDynamic.action?";//删除动态信息
    public static String DEL_DYNAMIC_COMMENT_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xldelComment.action?";//删除动态评论
    public static String COMMENT_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlcommentDynamic.action?";//评论动态
    public static String GET_SIGN_URL = SITE_LOGIN_URL + "/ucenter/mobile/login_xlGetSignList.action?";//获取签到列表
    public static String SET_SIGN_URL = SITE_LOGIN_URL + "/ucenter/mobile/login_xlsign.action?";//签到
    public static String GET_USERINFO_URL = SITE_LOCAL_URL + "/mobile/mobileStudentInfo_xlgetStudentInfo.action?";//获取个人信息
    public static String SET_USERINFO_URL = SITE_LOCAL_URL + "/mobile/mobileStudentInfo_xlsetStudentInfo.action?";//设置个人信息
    public static String GET_MYSELF_URL = SITE_LOCAL_URL + "/workspace/mobile/mobileDynamic_getSelfDynamic.action";//获取本人动态列表信息
    public static String CANEL_ATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlcancelAttention.action?";//取消关注
    public static String STUDY_GETIMENUS_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetMenus.action?";//获取当前专题信息
    public static String STUDY_GETIITEMS_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetItems.action?";//获取当前条目信息
    public static String STUDY_GETRECORDS_URL = SITE_LOCAL_URL + "/learning/mobile/mobileStudentStudy_getRecords.action";//获取学习记录列表
    public static String COMMIT_RECORD_URL = SITE_LOCAL_URL + "/mobile/mobileStudy_xlSyncStudyRecord.action?";//提交学习记录
    public static String GET_RECORD = SITE_LOCAL_URL + "/mobile/mobileStudy_xlgetStudyRecord.action?";//获取学习记录日志
    public static String IDEA_FEED_URL = SITE_LOGIN_URL + "/ucenter/feedback_userFeedback.action?";//意见反馈
    /**
     * This upload address and the two configuration addresses below are absolute. Neither setUrl
     * nor updateUrl reassigns them, so they stay fixed whatever the base hosts become.
     */
    public static String IDEA_FEED_UPLOAD_URL = "http://feedback.example//mobile/mobileSuggestion_uploadFile.action";//意见反馈上传
    public static String DETAIL_CONFIG_URL = "http://config.example/cms/res_base/config_example/privacy/config/portal/appConfiguration.xml";
    public static String SITE_CONFIG_URL = "http://config.example/cms/res_base/config_example/privacy/config/portalConfig.xml";
    public static String ARTICLE_LIST_URL = SITE_LOCAL_URL + "/cms/channel/api/getArticleList.do";//获取文章列表
    public static String TREE_CONTENT_URL = SITE_LOCAL_URL + "/cms/channel/api/getChnlsTree.do";//获取树结构
    public static String ARTICLE_DETAIL_URL = SITE_LOCAL_URL + "/cms/article/api/getArticleContent.do";//获取文章明细
    public static String UPDATE_URL = SITE_LOCAL_URL + "/center/mobile/mobileAppVersion.action";//升级地址
    //获得问题列表
    public static String GET_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetQuestions.action?";
    //获得答案列表
    public static String GET_ANSWER_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetAnswerOfQuestion.action?";
    //获得收藏列表
    public static String GET_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetQuestionCollects.action?";
    //保存收藏
    public static String SAVE_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveCollection.action?";
    //移除收藏
    public static String REMOVE_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlcancelCollection.action?";
    //搜索问题列表
    public static String SEARCH_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsearchQuestions.action?";
    //保存问题
    public static String SAVE_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveQuestion.action?";
    //保存回答
    public static String SAVE_ANSWER_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveAnswer.action?";
    //推荐回答
    public static String RECOMMEND_ANSWER_URL = SITE_LOCAL_URL + "/learning/u/answer/saveRecommendAnswer.json";
    //上传文件
    public static String SAVE_UOLOADFILE_URL = SITE_LOCAL_URL + "/learning/u/common/saveUploadFile.json";
    //获取作业列表
    public static String GET_HOMEWORKLIST_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/queryHomeWorkStudentList.json";
    //获取作业详细信息
    public static String GET_HOMEWORKDETAIL_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/queryHomeWorkStudent.json";
    //提交作业
    public static String SEND_HOMEWORK_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/saveOrUpdateHandInHomework.json";
    //获取考试列表
    public static String GET_TEST_LIST = SITE_URL + "/mobile/mobileCourse_xlgetTestCourseList.action?";
    //获取考试答案
    public static String GET_TEST_ANS = SITE_URL + "/mobile/mobileCourse_xlgetTestCourse.action?";
    //保存答案
    public static String SAVE_TEXT = SITE_URL + "/mobile/mobileCourse_xlsaveTestCourse.action?";
    //试课提交
    public static String UPDATE_TEXT = SITE_URL + "/mobile/mobileCourse_xlupdateCheckAnswer.action?";
    //获取总的评价
    public static String GET_COURSE_TOTALEVA = SITE_LOGIN_URL + "/ucenter/evaluation_xlgetTotalEvaluation.action?";
    //获取评论列表
    public static String GET_COURSE_EVALIST = SITE_LOGIN_URL + "/ucenter/evaluation_xlgetEvaluationList.action?";
    //评论课程
    public static String SAVE_COURSE_EVALUATION = SITE_LOGIN_URL + "/ucenter/evaluation_xlsaveEvaluation.action?";

    private static String getCeshiUrl(String url) {
        return url.replace(SITE_LOCAL_URL + "", SITE_URL);
    }

    private static String getSite(String url, String url1) {
        if (!StringUtils.isNotBlank(url))
            return url1;
        else if (url.startsWith("http://")) {
            return url;
        } else
            return url1;
    }


    /**
     * Reassigns endpoint fields according to current. Each branch touches only the fields it lists
     * and leaves the rest as they were. Any override that updateUrl made to a listed field is
     * lost, so such overrides survive only if updateUrl runs after this method.
     */
    public static void setUrl() {
        // Branch 1 reconstructs each listed field from the base hosts as they hold now. This is
        // how hosts assigned after class load reach the derived fields, including a SITE_LOGIN_URL
        // that was still null at initialization.
        if (current == 1) {
            // Also reassigned near the end of this branch on SITE_URL; that later assignment is
            // the one that remains.
            GET_TEST_LIST = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetTestCourseList.action?";//获取考试列表
            GET_TEST_ANS = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetTestCourse.action?";//获取考试答案
            SAVE_TEXT = SITE_LOCAL_URL + "/mobile/mobileCourse_xlsaveTestCourse.action?";//保存答案
            // Unlike the three test fields above it, this one is built on SITE_URL rather than
            // SITE_LOCAL_URL.
            UPDATE_TEXT = SITE_URL + "/mobile/mobileCourse_xlupdateCheckAnswer.action?";//试课提交
            GET_MESSAGES_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlgetBulletins.action?";
            GET_DYNAMICMSG_URL = SITE_LOGIN_URL + "/ucenter/message_xlgetMessageList.action?";//获取动态信息
            MARK_DYNAMIC_READ_URL = SITE_LOGIN_URL + "/ucenter/message_xlreadMessage.action?";//动态的操作（消息全部标记为已读）
            MARK_READ_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlmarkReaded.action?";
            NOTIFY_CLICK_URL = SITE_LOCAL_URL + "/mobile/peBulletin_xlgetContent.action?";
            TEACH_PLAN_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetStudyPlan.action?";
            SCORE_SELECT_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetCourseScore.action?";
            SERVICEMENU_URL = SITE_LOCAL_URL + "/mobile/mobileStudyPlan_xlgetServiceMenu.action?";//获取学生服务栏目
            GET_SELECTEDCOURSE_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetStudentCourse.action?";//我的课程查询
            GET_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlgetDynamics.action?";//获取动态列表信息
            GET_MYATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyAttention.action?";//获取我关注的朋友
            GET_MYFANS_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyFans.action?";//获取我的粉丝
            GET_SELFDYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlgetSelfDynamic.action?";//获取本人动态列表信息
            PUBLISH_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlpublishDynamic.action?";//发表微博动态
            TUIJIAN_FRIEND_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlgetMyRecommendFriends.action?";//推荐的好友列表
            FIND_FRIEND_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlfindFriends.action?";//搜好友
            ADD_ATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xladdAttention.action?";//添加关注
            DEL_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xldelDynamic.action?";//删除动态信息
            DEL_DYNAMIC_COMMENT_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xldelComment.action?";//删除动态评论
            COMMENT_DYNAMIC_URL = SITE_LOCAL_URL + "/mobile/mobileDynamic_xlcommentDynamic.action?";//评论动态
            STUDY_GETIMENUS_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetMenus.action?";
            STUDY_GETIITEMS_URL = SITE_LOCAL_URL + "/mobile/mobileCourse_xlgetItems.action?";
            STUDY_GETRECORDS_URL = SITE_LOCAL_URL + "/learning/mobile/mobileStudentStudy_getRecords.action";
            ARTICLE_LIST_URL = SITE_LOCAL_URL + "/cms/channel/api/getArticleList.do";//获取文章列表
            TREE_CONTENT_URL = SITE_LOCAL_URL + "/cms/channel/api/getChnlsTree.do";//获取树结构
            ARTICLE_DETAIL_URL = SITE_LOCAL_URL + "/cms/article/api/getArticleContent.do";//获取文章明细
            IDEA_FEED_URL = SITE_LOGIN_URL + "/ucenter/feedback_userFeedback.action?";//意见反馈
            UPDATE_URL = SITE_LOCAL_URL + "/center/mobile/mobileAppVersion.action";
            // Moves token checking from SITE_LOGIN_URL to SITE_LOCAL_URL and changes its path, so
            // after this branch it no longer matches its initializer.
            CHECK_TOKEN_URL = SITE_LOCAL_URL + "/center/mobile/mobileLogin_checkToken.action";//验证令牌
            GET_RECORD = SITE_LOCAL_URL + "/mobile/mobileStudy_xlgetStudyRecord.action?";
            COMMIT_RECORD_URL = SITE_LOCAL_URL + "/mobile/mobileStudy_xlSyncStudyRecord.action?";
            GET_MYSELF_URL = SITE_LOCAL_URL + "/workspace/mobile/mobileDynamic_getSelfDynamic.action";
            CANEL_ATTENTION_URL = SITE_LOCAL_URL + "/mobile/mobileFriends_xlcancelAttention.action?";
            GET_USERINFO_URL = SITE_LOCAL_URL + "/mobile/mobileStudentInfo_xlgetStudentInfo.action?";//获取个人信息
            SET_USERINFO_URL = SITE_LOCAL_URL + "/mobile/mobileStudentInfo_xlsetStudentInfo.action?";//设置个人信息
            //获得问题列表
            GET_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetQuestions.action?";
            //获得答案列表
            GET_ANSWER_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetAnswerOfQuestion.action?";
            //获得收藏列表
            GET_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlgetQuestionCollects.action?";
            //搜索问题列表
            SEARCH_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsearchQuestions.action?";
            //保存问题
            SAVE_QUESTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveQuestion.action?";
            //保存回答
            SAVE_ANSWER_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveAnswer.action?";
            //保存收藏
            SAVE_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlsaveCollection.action?";
            //移除收藏
            REMOVE_COLLECTION_URL = SITE_LOCAL_URL + "/mobile/mobileAnswer_xlcancelCollection.action?";
            //推荐回答
            RECOMMEND_ANSWER_URL = SITE_LOCAL_URL + "/learning/u/answer/saveRecommendAnswer.json";
            //上传文件
            SAVE_UOLOADFILE_URL = SITE_LOCAL_URL + "/learning/u/common/saveUploadFile.json";
            //获取作业列表
            GET_HOMEWORKLIST_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/queryHomeWorkStudentList.json";
            //获取作业详细信息
            GET_HOMEWORKDETAIL_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/queryHomeWorkStudent.json";
            //提交作业
            SEND_HOMEWORK_URL = SITE_LOCAL_URL + "/learning/learn/learnHomeWork/saveOrUpdateHandInHomework.json";
            // Sign-in and the three course evaluation fields below stay on SITE_LOGIN_URL, as in
            // their initializers.
            GET_SIGN_URL = SITE_LOGIN_URL + "/ucenter/mobile/login_xlGetSignList.action?";//获取签到列表
            SET_SIGN_URL = SITE_LOGIN_URL + "/ucenter/mobile/login_xlsign.action?";//签到
            // Overrides the SITE_LOCAL_URL value given to GET_TEST_LIST at the top of this branch.
            GET_TEST_LIST = SITE_URL + "/mobile/mobileCourse_xlgetTestCourseList.action?";

            GET_COURSE_TOTALEVA = SITE_LOGIN_URL + "/ucenter/evaluation_xlgetTotalEvaluation.action?";//获取总的评价
            GET_COURSE_EVALIST = SITE_LOGIN_URL + "/ucenter/evaluation_xlgetEvaluationList.action?";//获取评论列表
            SAVE_COURSE_EVALUATION = SITE_LOGIN_URL + "/ucenter/evaluation_xlsaveEvaluation.action?";//评论课程
        } else if (current == 2) {
            // Branch 2 ignores the base hosts and points a subset of fields at fixed hosts. Fields
            // it does not list keep the value they already held, which may still be built on the
            // base hosts. These include the test, evaluation, collection-list, question-search,
            // service-menu and message-read fields.
            ARTICLE_LIST_URL = "http://demo.example/cms/channel/api/getArticleList.do";//获取文章列表
            TREE_CONTENT_URL = "http://demo.example/cms/channel/api/getChnlsTree.do";//获取树结构
            ARTICLE_DETAIL_URL = "http://demo.example/cms/article/api/getArticleContent.do";//获取文章明细
            IDEA_FEED_URL = "http://192.168.22.56:8080/mobile/mobileSuggestion.action";
            NOTIFY_CLICK_URL = "http://192.168.22.56/mobile/peBulletin_getContent.action";//公告内容的查询
            TEACH_PLAN_URL = "http://192.168.22.56/mobile/mobileElective.action";//教学计划查询
            SCORE_SELECT_URL = "http://192.168.22.56/mobile/mobileCourseScore.action";//成绩查询
            UPDATE_URL = "http://192.168.22.56/center/mobile/mobileAppVersion.action";//升级地址
            MARK_READ_URL = "http://192.168.22.56/mobile/peBulletin_markReaded.action";
            CHECK_TOKEN_URL = "http://192.168.22.56/center/mobile/mobileLogin_checkToken.action";
            GET_MESSAGES_URL = "http://192.168.22.56/mobile/peBulletin.action";
            LOGIN_URL = "http://192.168.22.56/center/mobile/mobileLogin.action";
            GET_RECORD = "http://192.168.22.56/learning/mobile/mobileGetStudyRecord.action";
            COMMIT_RECORD_URL = "http://192.168.22.56/learning/mobile/mobileSyncStudyRecord.action";
            STUDY_GETIMENUS_URL = "http://192.168.22.56/learning/mobile/mobileStudentStudy_getMenus.action";
            STUDY_GETIITEMS_URL = "http://192.168.22.56/learning/mobile/mobileStudentStudy_getItems.action";
            STUDY_GETRECORDS_URL = "http://192.168.22.56/learning/mobile/mobileStudentStudy_getRecords.action";
            GET_SELECTEDCOURSE_URL = "http://192.168.22.56/learning/mobile/mobileStudy.action";

            GET_DYNAMIC_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_getDynamics.action";//获取动态列表信息
            GET_MYATTENTION_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_getMyAttention.action";//获取我关注的朋友
            GET_MYFANS_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_getMyFans.action";//获取我的粉丝
            // GET_MYSELF_URL and GET_SELFDYNAMIC_URL get the same address in this branch.
            GET_MYSELF_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_getSelfDynamic.action";//获取本人动态列表信息
            GET_SELFDYNAMIC_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_getSelfDynamic.action";//获取本人动态列表信息
            PUBLISH_DYNAMIC_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_publishDynamic.action";//发表微博动态
            TUIJIAN_FRIEND_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_getMyRecommendFriends.action";//推荐的好友列表
            FIND_FRIEND_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_getMyFridends.action";//搜好友
            ADD_ATTENTION_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_addAttention.action";//添加关注
            CANEL_ATTENTION_URL = "http://192.168.22.56/workspace/mobile/mobileFriendCircle_cancelAttention.action";//取消关注
            COMMENT_DYNAMIC_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_commentDynamic.action";//评论动态
            DEL_DYNAMIC_URL = "http://192.168.22.56/workspace/mobile/mobileDynamic_delDynamic.action";//删除动态信息
            GET_USERINFO_URL = "http://192.168.22.56/workspace/mobile/mobileSpace_getStuInfo.action";//获取个人信息
            SET_USERINFO_URL = "http://192.168.22.56/workspace/mobile/mobileSpace_setStuInfo.action";//设置个人信息

            //保存问题
            SAVE_QUESTION_URL = "http://192.168.22.56/learning/u/answer/saveQuestion.json";
            //保存回答
            SAVE_ANSWER_URL = "http://192.168.22.56/learning/u/answer/saveAnswer.json";
            //保存收藏
            SAVE_COLLECTION_URL = "http://192.168.22.56/learning/u/answer/saveCollection.json";
            //移除收藏
            REMOVE_COLLECTION_URL = "http://192.168.22.56/learning/u/answer/saveRemoveCollection.json";
            //推荐回答
            RECOMMEND_ANSWER_URL = "http://192.168.22.56/learning/u/answer/saveRecommendAnswer.json";
            //获得问题列表
            GET_QUESTION_URL = "http://192.168.22.56/learning/u/answer/getQuestions.json";
            //获的问题答案
            GET_ANSWER_URL = "http://192.168.22.56/learning/u/answer/getAnswerOfQuestion.json";
            //上传附件
            SAVE_UOLOADFILE_URL = "http://192.168.22.56/learning/u/common/saveUploadFile.json";
            //获取作业列表
            GET_HOMEWORKLIST_URL = "http://192.168.22.56/learning/learn/learnHomeWork/queryHomeWorkStudentList.json";
            //获取作业详细信息
            GET_HOMEWORKDETAIL_URL = "http://192.168.22.56/learning/learn/learnHomeWork/queryHomeWorkStudent.json";
            //提交作业
            SEND_HOMEWORK_URL = "http://192.168.22.56/learning/learn/learnHomeWork/saveOrUpdateHandInHomework.json";

            GET_SIGN_URL = "http://192.168.22.56/mobile/mobileAwardScore_querySignInByMonth.action";//获取签到列表
            SET_SIGN_URL = "http://192.168.22.56/mobile/mobileAwardScore_signIn.action";//签到
        } else if (current == 3) {
            // Branch 3 builds no paths; it rewrites values already held, so its result depends on
            // what ran before. After branch 1, the listed SITE_LOCAL_URL fields move to SITE_URL,
            // while a field that branch 2 set to a fixed host stays unchanged. These first three
            // lines inline the same replacement that getCeshiUrl performs.
            IDEA_FEED_URL = IDEA_FEED_URL.replace(SITE_LOCAL_URL + "", SITE_URL);
            NOTIFY_CLICK_URL = NOTIFY_CLICK_URL.replace(SITE_LOCAL_URL + "", SITE_URL);
            TEACH_PLAN_URL = TEACH_PLAN_URL.replace(SITE_LOCAL_URL + "", SITE_URL);
            SCORE_SELECT_URL = getCeshiUrl(SCORE_SELECT_URL);
            UPDATE_URL = getCeshiUrl(UPDATE_URL);
            MARK_READ_URL = getCeshiUrl(MARK_READ_URL);
            CHECK_TOKEN_URL = getCeshiUrl(CHECK_TOKEN_URL);
            GET_MESSAGES_URL = getCeshiUrl(GET_MESSAGES_URL);
            GET_RECORD = getCeshiUrl(GET_RECORD);
            COMMIT_RECORD_URL = getCeshiUrl(COMMIT_RECORD_URL);
            STUDY_GETIMENUS_URL = getCeshiUrl(STUDY_GETIMENUS_URL);
            STUDY_GETIITEMS_URL = getCeshiUrl(STUDY_GETIITEMS_URL);
            STUDY_GETRECORDS_URL = getCeshiUrl(STUDY_GETRECORDS_URL);
            GET_SELECTEDCOURSE_URL = getCeshiUrl(GET_SELECTEDCOURSE_URL);
            GET_DYNAMIC_URL = getCeshiUrl(GET_DYNAMIC_URL);
            GET_MYATTENTION_URL = getCeshiUrl(GET_MYATTENTION_URL);
            GET_MYFANS_URL = getCeshiUrl(GET_MYFANS_URL);
            GET_MYSELF_URL = getCeshiUrl(GET_MYSELF_URL);
            GET_SELFDYNAMIC_URL = getCeshiUrl(GET_SELFDYNAMIC_URL);
            PUBLISH_DYNAMIC_URL = getCeshiUrl(PUBLISH_DYNAMIC_URL);
            TUIJIAN_FRIEND_URL = getCeshiUrl(TUIJIAN_FRIEND_URL);
            FIND_FRIEND_URL = getCeshiUrl(FIND_FRIEND_URL);
            ADD_ATTENTION_URL = getCeshiUrl(ADD_ATTENTION_URL);
            CANEL_ATTENTION_URL = getCeshiUrl(CANEL_ATTENTION_URL);
            COMMENT_DYNAMIC_URL = getCeshiUrl(COMMENT_DYNAMIC_URL);
            DEL_DYNAMIC_URL = getCeshiUrl(DEL_DYNAMIC_URL);
            GET_USERINFO_URL = getCeshiUrl(GET_USERINFO_URL);//获取个人信息
            SET_USERINFO_URL = getCeshiUrl(SET_USERINFO_URL);//设置个人信息
            // Fields not rewritten in this branch, such as sign-in, evaluation, test, homework,
            // collection list and question search, keep their current host.
            SAVE_QUESTION_URL = getCeshiUrl(SAVE_QUESTION_URL);//保存问题
            SAVE_ANSWER_URL = getCeshiUrl(SAVE_ANSWER_URL);//保存回答
            //保存收藏
            SAVE_COLLECTION_URL = getCeshiUrl(SAVE_COLLECTION_URL);
            //移除收藏
            REMOVE_COLLECTION_URL = getCeshiUrl(REMOVE_COLLECTION_URL);
            //推荐回答
            RECOMMEND_ANSWER_URL = getCeshiUrl(RECOMMEND_ANSWER_URL);
            //获得问题列表
            GET_QUESTION_URL = getCeshiUrl(GET_QUESTION_URL);
            //获的问题答案
            GET_ANSWER_URL = getCeshiUrl(GET_ANSWER_URL);
            //上传附件
            SAVE_UOLOADFILE_URL = getCeshiUrl(SAVE_UOLOADFILE_URL);
        }
    }

    public static void updateUrl(Site site) {
        // The first eight checks apply the same rule as getSite, written inline, and give the same
        // result as calling it.
        if (StringUtils.isNotBlank(site.getPublicMsgContent) && site.getPublicMsgContent.startsWith("http://"))
            NOTIFY_CLICK_URL = site.getPublicMsgContent;
        if (StringUtils.isNotBlank(site.markMsgReaded) && site.markMsgReaded.startsWith("http://"))
            MARK_READ_URL = site.markMsgReaded;
        if (StringUtils.isNotBlank(site.getProgramList) && site.getProgramList.startsWith("http://"))
            TEACH_PLAN_URL = site.getProgramList;
        if (StringUtils.isNotBlank(site.getPublicMsgAct) && site.getPublicMsgAct.startsWith("http://"))
            GET_MESSAGES_URL = site.getPublicMsgAct;
        if (StringUtils.isNotBlank(site.getCourseScoreList) && site.getCourseScoreList.startsWith("http://"))
            SCORE_SELECT_URL = site.getCourseScoreList;
        if (StringUtils.isNotBlank(site.getRecordAct) && site.getRecordAct.startsWith("http://"))
            GET_RECORD = site.getRecordAct;
        if (StringUtils.isNotBlank(site.commitRecordAct) && site.commitRecordAct.startsWith("http://"))
            COMMIT_RECORD_URL = site.commitRecordAct;
        if (StringUtils.isNotBlank(site.getSelectedCourseAct) && site.getSelectedCourseAct.startsWith("http://"))
            GET_SELECTEDCOURSE_URL = site.getSelectedCourseAct;
        GET_DYNAMIC_URL = getSite(site.getDynamics,
                GET_DYNAMIC_URL);
        GET_MYATTENTION_URL = getSite(site.getMyAttentions,
                GET_MYATTENTION_URL);
        GET_MYFANS_URL = getSite(site.getMyFans,
                GET_MYFANS_URL);
        GET_SELFDYNAMIC_URL = getSite(site.getSelfDynamic,
                GET_SELFDYNAMIC_URL);
        PUBLISH_DYNAMIC_URL = getSite(site.publishDynamic,
                PUBLISH_DYNAMIC_URL);
        TUIJIAN_FRIEND_URL = getSite(site.getMyRecommendFriends,
                TUIJIAN_FRIEND_URL);
        FIND_FRIEND_URL = getSite(site.getMyFridends,
                FIND_FRIEND_URL);
        ADD_ATTENTION_URL = getSite(site.addAttention,
                ADD_ATTENTION_URL);
        CANEL_ATTENTION_URL = getSite(site.cancelAttention,
                CANEL_ATTENTION_URL);
        COMMENT_DYNAMIC_URL = getSite(site.commentDynamic, COMMENT_DYNAMIC_URL);
        DEL_DYNAMIC_URL = getSite(site.delDynamic, DEL_DYNAMIC_URL);
        STUDY_GETIMENUS_URL = getSite(site.getMenus, STUDY_GETIMENUS_URL);
        STUDY_GETIITEMS_URL = getSite(site.getItems, STUDY_GETIITEMS_URL);
        STUDY_GETRECORDS_URL = getSite(site.getRecords, STUDY_GETRECORDS_URL);
        GET_USERINFO_URL = getSite(site.getStuInfo, GET_USERINFO_URL);
        SET_USERINFO_URL = getSite(site.setStuInfo, SET_USERINFO_URL);
        if (StringUtils.isNotBlank(site.JGURL)) {
            CHECK_TOKEN_URL = site.JGURL + "/center/mobile/mobileLogin_checkToken.action";
            ARTICLE_LIST_URL = site.JGURL + "/cms/channel/api/getArticleList.do";//获取文章列表
            TREE_CONTENT_URL = site.JGURL + "/cms/channel/api/getChnlsTree.do";//获取树结构
            ARTICLE_DETAIL_URL = site.JGURL + "/cms/article/api/getArticleContent.do";//获取文章明细
        }
    }
}
