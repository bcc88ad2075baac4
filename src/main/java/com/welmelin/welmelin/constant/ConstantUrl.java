/*
 * Holds the server's base URL and the relative paths of its endpoints, grouped by the server
 * module each belongs to. BASE is read when the class initializes, from the welmelin.server system
 * property with a built-in default, and ends with a script path that the relative paths follow;
 * ServicePublish, for example, posts to BASE + COMMON_GETUPLOADTOKEN. All fields are public static
 * and not final, so any code can reassign them at run time, and every later concatenation sees the
 * change. Paths are used exactly as written, so some end with a trailing slash and others do not.
 */
package com.welmelin.welmelin.constant;

/**
 * URL常量
 */
public class ConstantUrl {
    /**
     * This runs during class initialization, so setting welmelin.server after ConstantUrl is first
     * used leaves BASE unchanged. The same property also sets the upload hosts in ServicePublish.
     */
    public static String BASE = System.getProperty("welmelin.server", "http://203.0.113.10:8081") + "/androidv0.2.php";

//  account
    public static String ACCOUNT_GETMESSAUTHCODE = "/account/getMessauthcode/";
    /**
     * Unlike the other account paths, this one has no trailing slash, so BASE plus it ends at
     * checkRegisterSmsCode.
     */
    public static String ACCOUNT_SMSCODE = "/account/checkRegisterSmsCode";
    public static String ACCOUNT_REGISTER = "/account/register/";
    public static String ACCOUNT_LOGIN = "/account/login/";
    public static String ACCOUNT_FORGOTPASSWORD = "/account/forgotPassword/";
    public static String ACCOUNT_EDITINFO = "/account/editInfo/";
    public static String ACCOUNT_GETREFERRALCODEFROMADDRESSBOOK = "/account/getReferralCodeFromAddressBook/";
    public static String ACCOUNT_GETSYSTEMREFERRALCODE = "/account/getSystemReferralCode/";
    public static String ACCOUNT_GETMESSAUTHCODEBYFORGOTPASSWORD = "/account/getMessauthcodeByForgotpassword/";
    public static String ACCOUNT_LOGOUT = "/account/logout/";
    public static String ACCOUNT_CHANGEPASSWORD = "/account/changePassword/";
    public static String ACCOUNT_UPDATEREFERRALCODE = "/account/updateInvitedCode/";

//    system
    public static String TOP_POST = "/post/topPost";
    public static String SYSTEM_CHECKVERSION = "/system/checkVersion/";
    public static String SYSTEM_MYREFERRALCODE = "/system/myReferralCode/";
    public static String SYSTEM_RECOMMENDED = "/system/recommended/";
    public static String GET_INVITATION_MESSAGE = "/system/recommendedSMS/";
    public static String SYSTEM_GETMYFOLLOWPLACES = "/system/getMyFollowPlaces/"; //我的频道
    public static String SYSTEM_COMMITCRASH = "/system/commitcrash/";
    public static String SYSTEM_FEED = "/system/feed/";
    public static String SYSTEM_HELPFUL = "/system/helpful/";
    public static String SYSTEM_MYBONB = "/system/myBonb/";
    /**
     * The three phone paths here have no trailing slash, unlike the rest of the group.
     */
    public static String SYSTEM_CHANGEPHONE = "/system/changePhone";
    public static String SYSTEM_ADDFAMILYPHONE = "/system/addFamilyPhone";
    public static String SYSTEM_GETFAMILYPHONE = "/system/getFamilyPhone";
    public static String SYSTEM_MYINVITATIONHIDE = "/system/MyInvitationHide/";
    public static String SYSTEM_POSTVOTE = "/system/PostVote/"; //用户投票
    /**
     * Ends the /system paths; SYSTEM_MYBONB above and WelmelinGetMyBomb further down point to
     * different modules.
     */
    public static String SYSTEM_GETHISTORYAWARDS = "/system/getHistoryAwards/";

//    common
    public static String COMMON_GETUPLOADTOKEN = "/common/getUploadToken/";
    public static String COMMON_GETPOSTSBYUSERID = "/common/getPostsByUserID/";
    public static String COMMON_GETUSERINFOBYUSERID = "/common/getUserinfoByUserID/";
    public static String COMMON_GETFOLLOWERSBYUSERID = "/common/getFollowersByUserID/";//我关注的人
    public static String COMMON_GETFANSBYUSERID = "/common/getFansByUserID/";//关注我的人
    public static String COMMON_ADDFOLLOWER = "/common/addFollower/";
    public static String COMMON_CANCELFOLLOWER = "/common/cancelFollower/";
    public static String COMMON_GETISFOLLOWEDFROMADDRESSBOOK = "/common/getIsFollowedFromAddressbook/";
    public static String COMMON_ADDFOLLOWPLACE = "/common/addFollowPlace/";
    public static String COMMON_CANCELFOLLOWEDPLACE = "/common/cancelFollowedPlace/";
    public static String COMMON_GETNEARLISTBYLOC = "/common/getNearListByLoc/";
    public static String COMMON_GETFOLLOWEDPLACEFORMAP = "/common/getFollowedPlaceForMap/";
    public static String COMMON_GETSHAREINFO = "/common/getShareInfo/";
    public static String COMMON_GETPICBYUSERID = "/common/getPicByUserID/";
    public static String COMMON_GETEXPOSUREBYEID = "/common/getExposureByEid/";
    public static String COMMON_GETEXPOSUREBYEIDFORMAP = "/common/getExposureByEidForMap/";
    public static String COMMON_COMMONPROBLEM = "/common/commonProblem/";

//    my
    public static String MY_MYINFO = "/my/myinfo/";
    public static String MY_MYFOLLOWERS = "/my/myFollowers/";
    public static String MY_MYFANS = "/my/myFans/";
    public static String MY_MYHOME = "/my/myHome/";
    public static String MY_GETMYFAVORITE = "/my/getMyFavorite/";
    public static String MY_DELMYPOSTBYPOSTID = "/my/delMyPostByPostID/";
    public static String MY_SHOWHIDE = "/my/showHide/";
    public static String MY_GETMYGALLERYFORMAP = "/my/getMyGalleryForMap/";
    public static String MY_GETHIDEFORMAP = "/my/getHideForMap/";
    public static String MY_GETMYSHOWFORMAP = "/my/getMyShowForMap/";
    public static String MY_GETMYEXPOSUREHIDEFORMAP = "/my/getMyExposureHideForMap/";
    public static String MY_GETHIDEDETAILFORMAP = "/my/getHideDetailForMap/";
    public static String MY_GETMYFAVORITEFORMAP = "/my/getMyFavoriteForMap/";
    public static String MY_MYPICFORMAP = "/my/myPicForMap/";
    public static String MY_GETCONCERNEDORINVITATION = "/my/getConcernedOrInvitation/";
    public static String MY_GETMYGALLERYFORLIST = "/my/getMyGalleryForList/";
    public static String MY_GETMYFAVORITEFORLIST = "/my/getMyFavoriteForList/";
    public static String MY_GETMYHIDEFORLIST = "/my/getMyHideForList/";
    public static String MY_GETMYSHOWFORLIST = "/my/getMyShowForList/";
    public static String MY_GETMYEXPOSUREHIDEFORLIST = "/my/getMyExposureHideForList/";
    public static String MY_GETNEARFORLIST = "/my/getNearForList/";
    public static String MY_GETOTHERUSERGALLERYFORLIST = "/my/getOtherUserGalleryForList/";
    public static String MY_GETOTHERUSERSHOWFORLIST = "/my/getOtherUserShowForList/";
//    post
    public static String POST_ADDPOST = "/post/addpost/";//发布照片
    public static String POST_ADDHIDE = "/post/addHide/";
    public static String POST_ADDCOMMENT = "/post/addcomment/";//添加评论
    public static String POST_ADDPOSTLIKES = "/post/addPostLikes/";//论坛点赞
    public static String POST_ADDPICGOOD = "/post/addpicgood/";//照片点赞
    public static String POST_CANCELPOSTLIKES = "/post/cancelPostLikes/";//取消点赞
    public static String POST_POSTDETAIL = "/post/postDetail/";//发声详情
    public static String POST_GETGOOD = "/post/getgood/";
    /**
     * The constant's name and its path differ: it points to getWinnerList.
     */
    public static String POST_GETAWARDDETAIL = "/post/getWinnerList/";
    public static String POST_GETCOMMENTSBYPOSTID = "/post/getCommentsByPostID/";//评论列表
    public static String POST_ADDSHARE = "/post/addshare/";
    public static String POST_GETSHARE = "/post/getshare/";
    public static String POST_ADDFAVORITE = "/post/addFavorite/";//收藏
    public static String POST_CANCELPICGOOD = "/post/cancelpicgood/";//取消点赞
    public static String POST_CANCELFAVORITE = "/post/cancelFavorite/";//取消收藏
    public static String POST_ADDREORT = "/post/addreort/";//举报
    public static String POST_GETEXPOSUREBYLOC = "/post/getExposureByLoc/";
    public static String POST_GETPICBYPOSTID = "/post/getPicByPostID/";
    public static String POST_POSTDETAILBYPOSTLIST = "/post/postDetailByPostlist/";
    public static String POST_DELCOMMENT = "/post/delComment/";
    public static String POST_UPDATETITLE = "/post/updateTitle/";//更新标题
    public static String POST_ADDFEEDBACK = "/post/addFeedback/";

//    index
    public static String INDEX_MYGALLERY = "/index/myGallery/";
    public static String INDEX_MYFOLLOWEDPOSTS = "/index/myFollowedPosts/";
    public static String INDEX_MYFOLLOWPLACESPOSTS = "/index/myFollowPlacesPosts/";
    public static String INDEX_GETPRECIOUS = "/index/getPrecious/";
    public static String INDEX_GETLASTEST = "/index/getLastest/";
    public static String INDEX_GETHOTTEST = "/index/getHottest/";//热门列表
    public static String INDEX_GETFOLLOWERS = "/index/getFollowers/";
    public static String INDEX_GETSHOWHIDE = "/index/getShowhide/";
    public static String INDEX_GETEXPOSUREHIDE = "/index/getExposureHide/";
    public static String INDEX_GETFOLLOWEDPLACES = "/index/getFollowedPlaces/";
    public static String INDEX_GETMYFOLLOWERSFORMAP = "/index/getMyFollowersForMap/";
    public static String INDEX_GETLATESTFORMAP = "/index/getLatestForMap/";
    public static String INDEX_GETHOTTESTFORMAP = "/index/getHottestForMap/";
    public static String INDEX_GETSHOWFORMAP = "/index/getShowForMap/";
    public static String INDEX_GETEXPOSUREHIDEFORMAP = "/index/getExposureHideForMap/";
    public static String INDEX_GETFOLLOWERSGROUPBYUSERID = "/index/getFollowersGroupByUserID/";
    public static String INDEX_GETCONCERNEDAREAANDUSER = "/index/getConcernedAreaAndUser/";
//   search
    public static String SEARCH_SEARCHBYKEY = "/search/searchByKey/";
    public static String SEARCH_SEARCHUSER = "/search/searchUser/";
    public static String SEARCH_SEARCHPLACE = "/search/searchPlace/";
    public static String SEARCH_ADDFOLLOWPLACE = "/search/addFollowPlace/";
    /**
     * SEARCH_GETCHANNELPIC is the only search path without a trailing slash.
     */
    public static String SEARCH_GETCHANNELPIC = "/search/getChannelPic";

//   message
    public static String MESSAGE_GETUSERMESS = "/message/getUserMess/";
    /**
     * The path spells out getConcernedMessage in full, although the constant name is shortened.
     */
    public static String MESSAGE_GETCONCERNEDMESS = "/message/getConcernedMessage/";

//  game
    public static String GAME_GETGAMELIST = "/game/getGameList/";
    public static String GAME_GETGAMEINFO = "/game/getGameInfo/";
    public static String GAME_GETGAMES = "/game/getGames/";
    /**
     * GAME_GETRANK has no trailing slash, and its path segment getUserRanking differs from the
     * constant name.
     */
    public static String GAME_GETRANK = "/game/getUserRanking";


//    welmelin
    public static String WelmelinGameRuleBaseURL = "http://www.app-host.example/gamerule/";
    /**
     * From here on, constants use camel-case names and paths without a trailing slash.
     */
    public static String WelmelinGetLatestForListView = "/index/getLatestForListView";
    public static String WelmelinGetLatestForGridView = "/index/getLatestForGridView";
    public static String WelmelinGetHottestForListView = "/index/getHottestForListView";
    public static String WelmelinGetMyGalleryForListView = "/my/getMyGalleryForListView";
    public static String WelmelinGetRecommendForMap = "/index/getRecommendForMap";
    public static String WelmelinGetFollowingForMap = "/index/getFollowingForMap";
    public static String WelmelinGetRecommendForGridView = "/index/getRecommendForGridView";
    public static String WelmelinGetFollowingForGridView = "/index/getFollowingForGridView";
    public static String WelmelinGetFollowingForListView = "/index/getFollowingForListView";
    public static String WelmelinGetRecommendForListView = "/index/getRecommendForListView";
    public static String WelmelinGetPostsByUserIdForGridView = "/common/getPostsByUserIDForGridView";
    public static String WelmelinGetPostsByUserIdForListView = "/common/getPostsByUserIDForListView";
    public static String WelmelinGetPostsByUserIdForMap = "/common/getPostsByUserIDForMap";
    public static String WelmelinGetMyFavoriteForGridView = "/my/getMyFavoriteForGridView";
    public static String WelmelinGetMyFavoriteForListView = "/my/getMyFavoriteForListView";
    /**
     * Points under /game, while SYSTEM_MYBONB points under /system.
     */
    public static String WelmelinGetMyBomb = "/game/myBomb";
    public static String WelmelinGetActivityBadgeNumber = "/my/myBadge";
    /**
     * The name mentions a welcome image, but the path targets the system-setting endpoint.
     */
    public static String WelmelinGetWelcomeImage = "/system/getSystemSetting";
    public static String WelmelinGetPostsByPostIdsForGridView = "/index/getPostsByPostIdsForGridView";
    /**
     * ServicePublish reports each failed upload here, with type 1 and errorInfo set to the
     * upload's ResponseInfo text.
     */
    public static String WelmelinUploadErrorInfo = "/system/errorInfo";
    /**
     * Returns to /my, the same module as the other my-paths above, despite sitting in this last
     * group.
     */
    public static String WelmelinGetInvitationCode = "/my/getMyInvitationCode";

}
