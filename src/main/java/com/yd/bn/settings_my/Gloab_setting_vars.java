/*
 * Keeps the signed-in user's details and app constants in static fields that other code reads
 * directly, and moves them to and from a key-value store reached through myAppliction. loadUser
 * fills the fields from the store and saveUser writes them back, so a changed field lasts beyond
 * the process only after saveUser runs. Every setting is keyed by the name of a setting_names
 * constant. check_rili and check_login read the store directly, not the fields.
 */
package com.yd.bn.settings_my;

import android.content.Context;

import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.my_center.myAppliction;

public class Gloab_setting_vars {
        public static int appId = 2;

        /**
         * These session fields start empty and hold stored values only after loadUser has run.
         */
        public static String userTocken = "";
        public static String userName = "";
        public static String userPass = "";
        public static String userId = "";
        public static String userPhone = "";
        public static String last_tongbu_10  = "";
        public static String appEname = "MyHeatNote";
        public static String appCname = "艾宾浩斯记忆笔记";
        //服务器图片前缀
       public static String Image_Pre = com.yd.bn.db_helpers.db_post_helper.BASE + "uploads/";
        public static String country_code  = "86";

        /**
         *
         * Direction:从设置里面加载到系统里面
         *
         */
        public static void loadUser(MainAct_center2 act)
        {
                // A missing key loads its default: a missing name loads as 未登录用户, and every other
                // field loads as an empty string.
                last_tongbu_10 = Gloab_setting_vars.loadSet(act,setting_names.last_tongbu,"");
                userName = Gloab_setting_vars.loadSet(act,setting_names.username_final,"未登录用户");
                userId = Gloab_setting_vars.loadSet(act,setting_names.userId,"");
                userPass = Gloab_setting_vars.loadSet(act,setting_names.userPass,"");
                userTocken = Gloab_setting_vars.loadSet(act,setting_names.userToken,"");
                userPhone = Gloab_setting_vars.loadSet(act,setting_names.phone_num,"");
                MainAct_center2.logout("加载用户信息==============="+userName);
        }

        /**
         *
         * Direction:从系统里面保存到设置里面
         *
         */

        public static void saveUser(MainAct_center2 act )
        {
                // Only the five user fields are written here; last_tongbu_10 is loaded by loadUser
                // but not saved back.
                Gloab_setting_vars.saveSet(act,setting_names.username_final,userName);
                Gloab_setting_vars.saveSet(act,setting_names.userId,userId);
                Gloab_setting_vars.saveSet(act,setting_names.userPass,userPass);
                Gloab_setting_vars.saveSet(act,setting_names.userToken,userTocken);
                Gloab_setting_vars.saveSet(act,setting_names.phone_num,userPhone);
                MainAct_center2.logout("保存用户信息==============="+userName);
        }

        public static boolean check_rili(Context context)
        {
                String isOpen = Gloab_setting_vars.loadSet(context,setting_names.tixing_is_open,"false");
                MainAct_center2.logout("设置提醒情况"+isOpen);
                // Only the exact stored string "true" counts as on, and a missing key loads as
                // "false".
                if(isOpen.equals("true"))
                {
                        return true;
                }else
                {
                        return false;
                }
        }

        /**
         * The Context argument is not used. Storage goes through myAppliction with the constant's
         * name as the key, so renaming a setting_names constant leaves values saved under the old
         * name unreachable.
         */
        public static void saveSet(Context context,setting_names key,String value)
        {
                myAppliction.set(key.toString(),value);

        }
        public static String loadSet(Context context,setting_names key,String def)
        {
                return myAppliction.get(key.toString(),def);


        }
        /**
         * Works like the Context overload, for callers that have no Context.
         */
        public static void saveSet(setting_names key,String value)
        {
                myAppliction.set(key.toString(),value);

        }
        public static String loadSet(setting_names key,String def)
        {
                return  myAppliction.get(key.toString(),def);
        }


        public static boolean check_login(Context context)
        {
                //先查看数据设置里面有无登陆
                String userTocken_loacl =Gloab_setting_vars.loadSet(context,setting_names.userToken,"");
                // Logged in means a non-empty stored token; the userTocken field is not consulted.
                if(userTocken_loacl.equals(""))
                {
                        return false;
                }else
                {
                        return  true;}}

        /**
         * Each constant's name is the stored key, so the names must stay unchanged for existing
         * saved values to be found.
         */
        public static enum setting_names
        {
                tixing_is_open,
                miandarao_start_time,
                miandarao_end_time,
                guding_tixing_shijian,
                username,
                userToken,
                userPass,
                moren_mode_id,
                moren_fenlei_id,
                phone_num,
                username_final,
                userId,
                last_err_msg,
                last_tongbu

        }

}
