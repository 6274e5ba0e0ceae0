package com.yd.bn.settings_my;

import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.DateUtils;

import java.util.Date;

public class process_tixing_time_limit {
    /**
     * If the reminder falls inside quiet hours, it moves to the fixed time on the same calendar
     * day (the next day when it falls after the start of quiet hours that run past midnight).
     * All three times are "H:mm" strings for that day.
     */
    public static long modify_time(long shijiancuo,String Fix_tixing_shijian,String miandarao_shijian,String miandaorao_endshijian )
    {
        //先获得当天的时间字符串
        String current_date = DateUtils.dateToStr(new Date(shijiancuo));
        Fix_tixing_shijian=current_date+" "+Fix_tixing_shijian+":00";
        miandarao_shijian=current_date+" "+miandarao_shijian+":00";
        miandaorao_endshijian=current_date+" "+miandaorao_endshijian+":00";

        Date midianShijian=DateUtils.strToDateLong(miandarao_shijian);
        Date midianendShijian=DateUtils.strToDateLong(miandaorao_endshijian);
        //如果结束时间小于开始时间，说明夸天了
        if(midianendShijian.getTime()<midianShijian.getTime())
        {
            //在这个区间里表示夸天
            if(shijiancuo> midianShijian.getTime()|| shijiancuo<midianendShijian.getTime())
            {
                // The fixed time is on the reminder's own day, or on the next day for a reminder
                // after the start: a 23:30 reminder with fixed 10:00 becomes 10:00 the next day.
                shijiancuo= DateUtils.strToDateLong(Fix_tixing_shijian).getTime() + (shijiancuo > midianShijian.getTime() ? 24 * 3600 * 1000L : 0);
            }
        }else
        {
            if(shijiancuo>midianShijian.getTime()&& shijiancuo<midianendShijian.getTime())
            {
                shijiancuo=DateUtils.strToDateLong(Fix_tixing_shijian).getTime();
            }
        }
        MainAct_center2.logout("提醒时间A="+current_date+"固定时间="+Fix_tixing_shijian+"最终提醒时间="+DateUtils.dateToStrLong(new Date(shijiancuo)));
        return  shijiancuo;
    }
}
