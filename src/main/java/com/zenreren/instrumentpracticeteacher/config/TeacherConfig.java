/*
 * Holds the teacher app's build switch, server hosts, local storage folder and request addresses
 * as static strings, plus string keys and values passed between screens. When the class loads, the
 * static block reads ISONLINE and picks the online or offline API, page and video hosts. The
 * request constants declared after that block join SERVER or SERVER_HTML with a fixed path.
 * Because this happens once at class load, the finished URLs keep whichever hosts were chosen at
 * that moment.
 */
package com.zenreren.instrumentpracticeteacher.config;

import android.os.Environment;

import java.io.File;

/**
 * 用途：配置项
 */
public class TeacherConfig {

    //构建环境配置
    public static boolean ISONLINE = true;     // true 为正式版本，false 为测试版本

    public static final String PORT = "";            //http端口号
    /**
     * APP_NAME also names the folder under external storage that DIR points to, so renaming it
     * changes where the app keeps its files.
     */
    public static final String APP_NAME = "peinilian";    //应用的名称
    public static final String ROLE_TYPE = "t";        //应用类型 t：教师端
    public static final String DEVICE_TYPE = "android";


    /**
     * 应用下文件路径
     */
    public final static String DIR = Environment.getExternalStorageDirectory() + File.separator + APP_NAME;

    /**
     * Offline hosts, copied into SERVER, SERVER_HTML and WEB_VIDEO_PATH by the static block only
     * when ISONLINE is false at class load.
     */
    public static final String OFFLINE_SERVER_FOR_API = "http://api.dev.music-teacher.example";
    public static final String OFFLINE_SERVER_FOR_HTML = "http://web.dev.music-teacher.example";   //测试环境
    public static final String OFFLINE_WEB_VIDEO_PATH = "http://test001.music-teacher.example";   //视频测试资源地址

    /**
     * Online hosts, copied into the same three fields when ISONLINE is true. They match the values
     * those fields are declared with, so in the online case the assignment leaves them unchanged.
     */
    public final static String ONLIne_SERVER_FOR_API = "http://api.music-teacher.example"; //正式环境
    public final static String ONLINE_SERVER_FOR_HTML = "http://web.music-teacher.example";   //正式环境
    public final static String ONLINE_WEB_VIDEO_PATH = "http://audio.music-teacher.example";   //正式环境视频资源地址

    /**
     * The help and feedback addresses use a fixed host and port and are not switched by ISONLINE,
     * so test and release builds open the same pages. HELP_URL and COMMON_PROBLEM_URL hold the
     * identical address.
     */
    public static final String HELP_URL = "http://203.0.113.10:8080/help/help_t.html";    //帮助与反馈地址
    public static final String COMMON_PROBLEM_URL = "http://203.0.113.10:8080/help/help_t.html";     //常见问题


    /**
     * Like the help pages, the user protocol and licence agreement pages come from the fixed host
     * and do not depend on the environment switch.
     */
    public static final String PEIPEI_TEACHER_PROTOL_URL = "http://203.0.113.10:8080/help/protocol.html";    //用户协议
    public static final String PEIPEI_TEACHER_AGREEMENT_URL = "http://203.0.113.10:8080/help/agreement.html";//应用程序许可协议


    /*********************** 服务器地址配置 begin *********************************/
    public static String SERVER = "http://api.music-teacher.example";//线上服务器
    /**
     * SERVER_HTML is the base for the H5 page constants, such as the problem diagnosis, growth
     * report and more-help pages. SERVER prefixes the API constants.
     */
    public static String SERVER_HTML = "http://web.music-teacher.example"; //线上服务器
    /**
     * Left non-final so the static block below can replace it with the host for the chosen
     * environment.
     */
    public static String WEB_VIDEO_PATH = "http://audio.music-teacher.example"; //线上资源服务器

    static {
        // ISONLINE is read only here, during class initialisation. Setting it later at runtime
        // changes neither these hosts nor the URL constants already built from them.
        if (ISONLINE) {
            // This block comes before the URL constants in the source, and Java runs static
            // initialisers in source order, so LOGIN_URL and the others are built from the host
            // chosen here. For example, with ISONLINE true, LOGIN_URL becomes the online API host
            // followed by /user/login; with it false, it becomes the dev API host followed by
            // /user/login. If the block were moved below those constants, they would use SERVER's
            // declared value instead.
            SERVER = ONLIne_SERVER_FOR_API;
            SERVER_HTML = ONLINE_SERVER_FOR_HTML;

            // The video host follows the same switch, so media links come from the same
            // environment as the API calls.
            WEB_VIDEO_PATH = ONLINE_WEB_VIDEO_PATH;
        } else {
            // Test branch: the three hosts move to the test servers together, keeping API, page
            // and video requests in one environment.
            SERVER = OFFLINE_SERVER_FOR_API;
            SERVER_HTML = OFFLINE_SERVER_FOR_HTML;

            // After either branch, SERVER, SERVER_HTML and WEB_VIDEO_PATH hold one environment's
            // set of hosts; this block cannot produce a mix of online and offline hosts.
            WEB_VIDEO_PATH = OFFLINE_WEB_VIDEO_PATH;
        }
    }


    /*********************** 服务器地址配置 end *********************************/


    /***************************** 接口 begin ****************************************/


    //登录
    public final static String LOGIN_URL = SERVER + "/user/login";

    //用户退出
    public final static String USER_LOGOUT_URL = SERVER + "/user/logout";

    //用户注册
    public final static String REGISTER_URL = SERVER + "/user/teacher-register";

    //忘记密码
    public final static String FORGET_PSD_URL = SERVER + "/user/forget-pwd";

    //验证短信验证码
    public final static String CHECK_MOBILE_CODE_URL = SERVER + "/user/check-mobile-code";

    //绑定学生
    public final static String BINDING_STUDENT_URL = SERVER + "/user/teacher-binding-student";

    //解除绑定学生
    public final static String UNBINDING_STUDENT_URL = SERVER + "/user/unbinding-student";

    //我的学生列表
    public final static String STUDENTS_LIST_URL = SERVER + "/user/student-list";

    //作品列表
    public final static String WORK_LIST_URL = SERVER + "/task/work-list";

    //作品详情
    public final static String WORK_DETAIL_URL = SERVER + "/task/work-detail";

    //帮助列表
    public final static String QUESTION_HELP_LIST_URL = SERVER + "/question/help-list";

    //其他用户提问列表
    public final static String QUESTION_OTHER_LIST_URL = SERVER + "/question/other-list";

    //其他用户提问详情
    public final static String QUESTION_OTHER_DETAIL_URL = SERVER + "/question/other-detail";

    // 问题回答与否
    public final static String QUESTION_OTHER_PUBLICSH_REPLY_URL = SERVER + "/question/other-publish-reply";

    //老师提问发布上传数据
    public final static String QUESTION_TEACHER_PUBLICSH_URL = SERVER + "/question/question-teacher-publish";

    //其他用户提问发布上传数据
    public final static String QUESTION_OTHER_PUBLICSH_URL = SERVER + "/question/question-other-publish";

    //教师发布最佳回答
    public final static String QUESTION_OTHER_GOOD_REPLY_URL = SERVER + "/question/other-good-reply";

    //教师获取用户资料
    public final static String USER_PROFILE_URL = SERVER + "/user/profile";

    //意见反馈
    public final static String USER_FEEDBACK_URL = SERVER + "/user/feedback-add";

    //老师修改真实姓名
    public final static String USER_TEACHER_EDIT_NAME_URL = SERVER + "/user/teacher-edit-name";

    //修改教师修改登录密码
    public final static String USER_TEACHER_EDIT_PSD_URL = SERVER + "/user/teacher-edit-pwd";

    //检测app版本
    public final static String USER_CHECK_APP_VERSION_URL = SERVER + "/user/check-app-version";

    //我的消息列表
    public final static String USER_MY_MSG_LIST_URL = SERVER + "/user/my-msg-list";

    //我的消息详情
    public final static String USER_MY_MSG_DETAIL_URL = SERVER + "/user/my-msg-detail";

    //发送消息
    public final static String USER_SEND_MSG_URL = SERVER + "/user/send-msg";

    //获取笔记信息
    public final static String USER_NOTE_INFO_URL = SERVER + "/user/note-info";

    //获取笔记列表
    public final static String USER_NOTE_URL = SERVER + "/user/note-list";

    //添加笔记
    public final static String USER_NOTE_ADD_URL = SERVER + "/user/note-add";

    //作品指导、批改记录
    public final static String USER_TEACHER_WORK_HISTORY_URL = SERVER + "/user/teacher-work-history";

    //更新头像
    public final static String USER_UPDATE_HEAD_URL = SERVER + "/user/update-head-icon";

    //待点评作品 - 新
    public final static String TASK_WORK_NEW_URL = SERVER + "/task/work-new";

    //教师发送消息给学生
    public final static String TASK_SEND_TEACHER_TO_STUDENT_URL = SERVER + "/task/send-teacher-to-student";

    //老师申请认证
    public final static String USER_TEACHER_APPLY_AUTH_URL = SERVER + "/user/teacher-apply-auth";

    //老师设置价格
    public final static String USER_TEACHER_SET_PRICE_URL = SERVER + "/user/teacher-set-price";

    //显示系统配置
    public final static String USER_SHOW_SYSTEM_CONFIG_URL = SERVER + "/user/show-system-config";

    //系统配置
    public final static String USER_SYSTEM_CONFIG_URL = SERVER + "/user/system-config";

    //忽略课后作业
    public final static String TASK_TEACHER_IGNORE_WORK_URL = SERVER + "/task/teacher-ignore-work";

    //恢复忽略作业
    public final static String TASK_TEACHER_UNIGNORE_WORK_URL = SERVER + "/task/teacher-unignore-work";

    //删除文件笔记
    public final static String USER_NOTE_DELETE_URL = SERVER + "/user/note-delete";

    //获取老师支付设置
    public final static String USER_GET_TEACHER_PAY_SETTING_URL = SERVER + "/user/get-teacher-pay-setting";

    //老师支付设置
    public final static String USER_TEACHER_PAY_SETTING_URL = SERVER + "/user/teacher-pay-setting";

    //老师支付结果
    public final static String USER_GET_TEACHER_PAY_RESULT_URL = SERVER + "/user/get-teacher-pay-result";

    //老师提现
    public final static String USER_TEACHER_CASHOUT_URL = SERVER + "/user/teacher-cashout";

    //得到老师认证状态
    public final static String USER_TEACHER_APPLY_AUTH_INFO_URL = SERVER + "/user/teacher-apply-auth-info";

    //获取省
    public final static String CITY_GET_PROVINCES_URL = SERVER + "/city/get-provinces";

    //获取市
    public final static String CITY_GET_CITIES_URL = SERVER + "/city/get-cities";

    //老师编辑学生名字
    public final static String USER_TEACHER_STUDENT_NAME_EDIT_URL = SERVER + "/user/teacher-student-name-edit";

    //抢单
    public final static String TASK_TEACHER_CLAIM_WORK_URL = SERVER + "/task/teacher-claim-work";

    //书籍列表
    public final static String BOOK_LIST_URL = SERVER + "/book/book-list";

    //书籍详情
    public final static String BOOK_DETAIL_URL = SERVER + "/book/book-detail";

    //课程详情
    public final static String BOOK_COURSES_DETAIL_URL = SERVER + "/book/courses-detail";

    //图书广告
    public final static String BOOK_LIST_AD_URL = SERVER + "/book/book-list-ad";

    //用户收藏书籍
    public final static String USER_COLLECT_BOOK_URL = SERVER + "/user/collect-book";

    //取消收藏
    public final static String USER_UNCOLLECT_BOOK_URL = SERVER + "/user/uncollect-book";

    //收藏书籍列表
    public final static String USER_COLLECT_BOOK_LIST_URL = SERVER + "/user/collect-book-list";

    //我的好书
    public final static String USER_GOOD_BOOK_URL = SERVER + "/user/good-book";

    //绑定邮箱
    public final static String USER_BIND_EMAIL = SERVER + "/user/bind-email";

    //发送邮件
    public final static String USER_SENDEMAIL = SERVER + "/book/sendmail";

    //乐器列表
    public final static String INSTRUMENT_LIST_URL = SERVER + "/instrument/get-list";

    //绑定申请列表
    public final static String USER_BINDING_HISTORY = SERVER + "/user/binding-history";

    //同意绑定申请
    public final static String USER_APPLY_BINDING = SERVER + "/user/apply-binding";

    //老师端拒绝绑定学生
    public final static String USER_REJECT_BINDING = SERVER + "/user/reject-binding";

    //支付设置
    public final static String USER_PAY_SETTING = SERVER + "/user/pay-setting";

    //账单明细
    public final static String BILL_GET_LIST = SERVER + "/bill/get-list";

    //消息列表
    public final static String MESSAGE_LIST = SERVER + "/message/get-system-message";

    //回复系统消息
    public final static String MESSAGE_SEND_TO_SYSTEM = SERVER + "/message/send-to-system";

    //培培树生长规则
    public final static String USER_SAPLING_RULE = SERVER + "/user/get-sapling-rule";

    //清空申请/拒绝记录
    public final static String USER_CLEAR_BINDING_HISTORY = SERVER + "/user/clear-binding-history";

    //发送验证码
    public final static String USER_SEND_CODE = SERVER + "/user/send-verify-code-mobile";

    //获取支付设置
    public final static String USER_GET_PAY_SETTING = SERVER + "/user/get-pay-setting";

    //校验支付密码
    public final static String USER_CHECK_PAY_PASS = SERVER + "/user/check-pay-password";

    //重置支付密码
    public final static String USER_RESET_PAY_PASSWORD = SERVER + "/user/reset-pay-password";

    //批量查询联系号码
    public final static String USER_BATCH_QUERY_CONTACTS = SERVER + "/user/batch-query-contacts";

    //获取绑定的学生
    public final static String USER_GET_BINDING_STUDENTNT_INFO = SERVER + "/user/get-binding-student-info";

    //老师获取资金细节
    public final static String USER_GET_TEACHER_PAY_RESULT = SERVER + "/user/get-teacher-pay-result";

    //提现
    public final static String USER_CASHOUT = SERVER + "/user/cashout";

    //教师批改发送给学生
    public final static String TASK_SEND_TEACHER_TO_STUDENT_CORRECTING = SERVER + "/task/send-teacher-to-student-correcting";

    //广场列表
    public final static String SQUARE_LIST = SERVER + "/square/get-list";

    //点评提示的数字
    public final static String WORK_ALLNUM_URL = SERVER + "/task/get-teacher-task-count";

    //广告列表
    public final static String ADV_LIST = SERVER + "/advertise/get-list";

    //点评列表
    public final static String WORK_EVA_LIST = SERVER + "/task/get-comment-list";

    //点评
    public final static String SEND_WORK_EVA_LIST = SERVER + "/task/comment";

    //赞
    public final static String TASK_ZAN = SERVER + "/task/zan";

    //七牛上传资源凭证
    public final static String GET_QINGNIU_FILEPATH = SERVER + "/service/get-upload-token";

    //问题诊断的h5页面
    public final static String FIX_PPOBLEM = SERVER_HTML + "/html_share/reports/statistics_t_s.html";

    //成长报告
    public final static String MY_GROW = SERVER_HTML + "/html_share/reports/statistics_t_1.html";

    //纠错的更多求助的页面
    public final static String More_Help = SERVER_HTML + "/html_share/share/share_correct_t.html";

    //作业提醒
    public final static String HOMEWORK_NOTICE = SERVER + "/task/notice-submit-task";

    //培培树数量
    public final static String SQUARE_PEIPEI_NUMBER = SERVER + "/data-share/get-count?user_id=0&type=task";

    //分享回调获得培培树
    public final static String GET_PEIPEI_TREE = SERVER + "/user/shared-callback-sapling";

    /***************************** 接口 end ****************************************/


    public class IntentKey {
        /**
         * Fields here are compile-time constants, so they can be read as
         * TeacherConfig.IntentKey.TYPECODE without an instance, even though this inner class is
         * not static.
         */
        public final static String TYPECODE = "type_code";

        /**
         * These strings are compared exactly wherever they are read, so sender and receiver should
         * both refer to these constants rather than retyping the literals.
         */
        public final static String HOMEWORK = "homework";
        public final static String ADD_STUDENT = "add_student";
        public final static String USER_CENTER = "user_center";

        /**
         * 是用于个人中心传递类型判断是否是更新笔记
         */
        public final static String UPDATETYPE = "update_type";

    }

    /**
     * MUSIC and HOMEWORK hold upper-case SHARE_ text, while the two homework share kinds below
     * hold lower-case home_ text. Code that checks these values should compare against the
     * constants so the differing case does not cause mismatches.
     */
    public class IntentValue {
        public final static String MUSIC = "SHARE_MUSIC";
        public final static String HOMEWORK = "SHARE_HOMEWORK";
        /**
         * HOMEWORK_CHECK and HOMEWORK_SEE are distinct strings, so a receiver can tell a shared
         * homework review apart from a shared homework observation by an exact comparison.
         */
        public final static String HOMEWORK_CHECK = "home_check";           //分享作业点评
        public final static String HOMEWORK_SEE = "home_see";               //分享作业观摩
    }

    /**
     * Like the other nested holders, Constant is a non-static inner class containing only a
     * compile-time constant, read as TeacherConfig.Constant.TYPE_COMMENT.
     */
    public class Constant {
        public final static String TYPE_COMMENT = "task_teacher_comment_audio";
    }
}
