/*
 * Holds the app's user-facing texts as enum constants, each built from a row of strings in the
 * column order traditional Chinese, English, simplified Chinese, Japanese and Thai. The
 * constructor copies the columns into per-constant fields once, when the enum class is
 * initialised, and msg() is the only read path, returning the English column. Callers therefore
 * get a fixed string per constant, and any formatting or line breaking embedded in that text is
 * left for them to handle.
 */
package com.landario.jimmy.enums;

/**
 * Constant names are the lookup keys, so renaming one breaks every caller that refers to it, while
 * reordering constants only changes ordinal() and values() order.
 */
public enum MultiMsg {
    /**
     * Each row passes exactly five strings; adding or dropping one fails to compile because the
     * only constructor takes five String parameters.
     */
    CAMERA_PERMISSIONS("相機權限","Camera Permission","相机权限","カメラ権限","สิทธิ์ของกล้อง"),
    CAMERA_PERMISSIONS_MSG("此服務需要開啟相機權限，是否前往開啟?","In order for an app to use the camera, it must request the Camera Permission. turn it on now?","此服务需要开启相机权限，是否前往开启?","このサービスはカメラへのアクセスが必要です。電源が入っていますか？","บริการนี้ต้องการการเข้าถึงกล้องถ่ายรูปหรือไม่?"),

    STORAGE_PERMISSION("儲存空間權限","Storage permission","储存空间权限","ストレージのアクセス許可","สิทธิ์การจัดเก็บข้อมูล"),
    STORAGE_PERMISSION_MSG("此服務需要開啟儲存空間權限，是否前往開啟?","This service needs to open the storage permission. Is it going to open?","此服务需要开启储存空间权限，是否前往开启?","このサービスはストレージ権限を開く必要があります。オープンする予定ですか？","บริการนี้จำเป็นต้องเปิดการอนุญาตพื้นที่เก็บข้อมูลจะเปิดขึ้นหรือไม่?"),

    PERMISSION_CHECK_LOCATION_TITLE("位置權限","Location Permission","位置权限","権限を検索する","การอนุญาตสถานที่"),
    PERMISSION_CHECK_LOCATION_MSG("此服務需要位置權限，是否前往開啟?","In order for an app to use the bluetooth service, it must request the Location Permission. turn it on now?","此服务需要位置权限，是否前往开启?","このサービスにはロケーションの権限が必要です。あなたはそれに行きたいですか？","บริการนี้ต้องการสิทธิ์ในตำแหน่งคุณต้องการไปหรือไม่?"),

    CHECK_LOCATION_SERVICE_TITLE("偵測到定位服務未開啟","The Location Service is not enable.","侦测到定位服务未开启","ロケーションサービスが有効になっていません","บริการตำแหน่งไม่ได้เปิดใช้งาน"),
    CHECK_LOCATION_SERVICE_MSG("是否前往開啟?","Turn it on now?","是否前往开启","位置情報サービスを有効にする","เปิดบริการตำแหน่ง"),

    DEVICE_BLE_NOT_SUPPORT("偵測到本裝置不支援藍芽BLE","Current device does not support BLE service.","侦测到本装置不支援蓝芽BLE","ブルートゥース BLE はサポートされない。","ไม่พบอุปกรณ์นี้เพื่อสนับสนุน Bluetooth BLE"),

    DEVICE_BLE_IS_TURN_OFF_TITLE("偵測到藍芽裝置未開啟","Bluetooth disabled","侦测到蓝芽装置未开启","ブルートゥース機能オフ","ไม่พบอุปกรณ์บลูทู ธ"),
    DEVICE_BLE_IS_TURN_OFF_MSG("是否前往開啟?","Turn it on now?","是否前往开启","位置情報サービスを有効にする","เปิดบริการตำแหน่ง"),

    OK("確認","OK","确认","確認","ตกลง"),
    CANCEL("取消","Cancel","取消","キャンセル","ยกเลิก"),

    /**
     * Some rows leave later columns as empty strings; msg() reads the second column, so these rows
     * still yield their English text.
     */
    NETWORK_OFFLINE("請連上網際網絡","There's no network connection","","",""),

    NOT_WECHAT("尚未安裝微信","ot intall WeChat","尚未安裝微信","",""),

    LOG_OUT("登出","Log Out","","",""),
    LOG_OUT_ALERT_MESSAGE_OFFLINE("資料正在同步至雲端，若登出將會造成資料遺失，是否確認登出?","Log out when data syncing all records will be deprecated. Are you sure you want to log out?","","",""),

    /**
     * Rows like this repeat one text in every column, so the result is the same whichever column
     * is read.
     */
    JIMMY_STATE_WEIGHING("Weighing Mode","Weighing Mode","Weighing Mode","Weighing Mode","Weighing Mode"),
    JIMMY_STATE_DUAL_DISPLAY("Dual Display Mode","Dual Display Mode","Dual Display Mode","Dual Display Mode","Dual Display Mode"),
    JIMMY_STATE_POUR_OVER("Pour over Mode","Pour over Mode","Pour over Mode","Pour over Mode","Pour over Mode"),

    P_MODE_DESIGN_RECIPE("設計配方","Design Recipe","Design Recipe","Design Recipe","Design Recipe"),
    P_MODE_FREE_STYLE("自由手沖","Free Style","Free Style","Free Style","Free Style"),
    P_MODE_POUR_RECIPE("手沖配方","Pour Recipe","Pour Recipe","Pour Recipe","Pour Recipe"),
    RECIPE_NAME("配方名稱","Recipe Name","Recipe Name","Recipe Name","Recipe Name"),
    BEAN_WEIGHT("豆重","Bean Weight","Bean Weight","Bean Weight","Bean Weight"),
    WEIGHT("重量","Weight","Weight","Weight","Weight"),
    WATER_VOLUME("水量","Water Volume","Water Volume","Water Volume","Water Volume"),
    TEMPERATURE("溫度","Temperature","Temperature","Temperature","Temperature"),
    PAUSE("暫停","Pause","Pause","Pause","Pause"),
    POUR("Pour","Pour","Pour","Pour","Pour"),
    FLOW_RATE("流速","Flow Rate","Flow Rate","Flow Rate","Flow Rate"),
    ACTUAL("實際值","Actual","Actual","Actual","Actual"),
    TARGET("目標值","Target","Target","Target","Target"),
    NOTE("筆記","Note","Note","Note","Note"),
    LEAVE_A_NOTE("撰寫筆記","Leave a note","Leave a note","Leave a note","Leave a note"),
    MORE("More","More","More","More","More"),
    SAVE("Save","Save","Save","Save","Save"),
    P_MODE_BREW_AGAIN("Use this Recipe Brewing Again","Use this Recipe Brewing Again","Use this Recipe Brewing Again","Use this Recipe Brewing Again","Use this Recipe Brewing Again"),
    P_MODE_EDIT_RECIPE("Edit Recipe","Edit Recipe","Edit Recipe","Edit Recipe","Edit Recipe"),
    UPDATE_FAILED("Update failed","Update failed","Update failed","Update failed","Update failed"),
    CONFIRM_DELETE_RECIPE("Confirm delete recipe","Confirm delete recipe","Confirm delete recipe","Confirm delete recipe","Confirm delete recipe"),
    BREW_A_GOOD_COFFEE_AND_HERE_WILL_DISPLAY_YOUR_BREW_RECORD("Brew a good Coffee and here will display your brew record","Brew a good Coffee and here will display your brew record","Brew a good Coffee and here will display your brew record","Brew a good Coffee and here will display your brew record","Brew a good Coffee and here will display your brew record"),
    CURRENT_RATIO("Current Ratio","Current Ratio","Current Ratio","Current Ratio","Current Ratio"),
    DELETE("刪除","Delete","Delete","Delete","Delete"),
    MOVE_UP("上移","Move up","Move up","Move up","Move up"),
    MOVE_DOWN("下移","Move down","Move down","Move down","Move down"),
    /**
     * Text is returned verbatim, so spelling inside the strings is exactly what the user sees.
     */
    SELECT_ACTION_BELLOWED("選擇下列動作:","Select action bellowed:","Select action bellowed:","Select action bellowed:","Select action bellowed:"),
    DATA_NOT_FOUND("找不到資料","Data not found","Data not found","Data not found","Data not found"),
    OPERATION_FAILED("作業生敗","Operation failed","Operation failed","Operation failed","Operation failed"),
    NEW_STEP("新增步驟","New step","New step","New step","New step"),
    /**
     * The English text carries an embedded \n, so the returned string spans two lines when shown
     * in a multi-line view.
     */
    WELCOME_POLICY_TEXT("下一步,代表接受BREWLAB的使用條款及隱私政策","By continuing, you agree to BREWLAB's Terms of Service \nand Privacy Policy","下一步,代表接受BREWLAB的使用條款及隱私政策","BREWLABの利用規約とプライバシーポリシーに同意いただける場合は、続行してください。","By continuing, you agree to BREWLAB's Terms of Service \nand Privacy Policy"),
    LOGIN("BREWLAB 會員登入","BREWLAB Member Login","BREWLAB 会员登入","BREWLAB Member Login","BREWLAB Member Login"),
    CREATE_ACCOUNT("建立帳號","Create account","建立账号","新しいアカウントを作成","สร้างแอคเคาต์"),
    USERNAME_PASSWORD_INVALID("帳號或密碼錯誤","USERNAME OR PASSWORD IS INVALID","帐号或密码错误","USERNAME OR PASSWORD IS INVALID","USERNAME OR PASSWORD IS INVALID"),
    CORRECT_INFO("請確認輸入資料無誤","Please enter correct information.","请确认输入资料无误","Please enter correct information.","Please enter correct information."),
    ACCOUNT_NOT_ACTIVATED("帳號尚未開通","ACCOUNT NOT ACTIVATED","帐号尚未开通","ACCOUNT NOT ACTIVATED","ACCOUNT NOT ACTIVATED"),
    CHECK_EMAIL("請至信箱收取認證信件，並點擊認證連結","Please check your mail and activate account.","请至信箱收取认证信件，并点击认证连结","Please check your mail and activate account.","Please check your mail and activate account."),
    RE_SEND("重寄認證信","re-send","重寄认证信","re-send","re-send"),
    RE_SEND_SUCCESS("認證信已寄出","RE-SEND SUCCESS","认证信已寄出","RE-SEND SUCCESS","RE-SEND SUCCESS"),
    REGISTRATION_SUCCESS("註冊成功","REGISTRATION SUCCESS","注册成功","REGISTRATION SUCCESS","REGISTRATION SUCCESS"),
    ACCOUNT_USED("該Email已被使用","ACCOUNT HAS BEEN USED","该电子邮件已被使用","ACCOUNT HAS BEEN USED","ACCOUNT HAS BEEN USED"),
    /**
     * Backslash-escaped quotes put literal double quotes in the text, and the Chinese columns also
     * contain \n line breaks.
     */
    USE_OTHER_EMAIL("請使用其他信箱註冊\n如果是忘記密碼，請點擊\"忘記密碼\"，來重置您的密碼","Please use other mail for registration, if you forget your password, please click \"forget password\" to reset your password.","请使用其他信箱注册\n如果是忘记密码，请点击\"忘记密码\"，来重置您的密码","Please use other mail for registration, if you forget your password, please click \"forget password\" to reset your password.","Please use other mail for registration, if you forget your password, please click \"forget password\" to reset your password."),
    RESET_PWD_SUCCESS("重置密碼成功","RESET PASSWORD SUCCESS","重置密码成功","RESET PASSWORD SUCCESS","RESET PASSWORD SUCCESS"),
    /**
     * The text is a format template with one %s slot; msg() returns it unformatted, so a caller
     * must pass it to String.format with exactly one argument (for example the e-mail address) or
     * the literal %s is shown.
     */
    RESET_PWD_CONTENT("密碼修改確認電子郵件已發送至%s。 請檢查您的Email信箱以進行密碼修改。","The password modify confirmation email has sent to %s. Please check your mailbox to proceed password modify procedure.","密碼修改確認電子郵件已發送至%s。 請檢查您的Email信箱以進行密碼修改。","The password modify confirmation email has sent to %s. Please check your mailbox to proceed password modify procedure.","The password modify confirmation email has sent to %s. Please check your mailbox to proceed password modify procedure."),
    FORGOT_PASSWORD("忘記密碼？","Forget password?","忘记密码？","パスワードを忘れた？","ลืมรหัสผ่าน?"),
    /**
     * The lone semicolon ends the constant list, and the language needs it before an enum can
     * declare fields, a constructor or methods.
     */
    ;

    /**
     * Fields are assigned once in the constructor and have no setters, though they are not
     * declared final.
     */
    private String m_ch;
    private String m_eg;
    private String m_cn;
    private String m_jp;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialisation, so these assignments happen before any constant can be used. The parameters
     * map by position, not by name: the second argument, for example "Camera Permission" for
     * CAMERA_PERMISSIONS, lands in m_eg.
     */
    MultiMsg(String ch, String eg, String cn, String jp, String th){
        m_ch = ch;
        m_eg = eg;
        m_cn = cn;
        m_jp = jp;
    }

    /**
     * Returns the value stored from the second constructor argument, so CANCEL.msg() yields
     * "Cancel" and RESET_PWD_CONTENT.msg() yields the still-unformatted template; the other stored
     * columns are not consulted here.
     */
    public String msg(){
        return m_eg;
    }
}
