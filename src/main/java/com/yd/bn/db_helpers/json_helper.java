/*
 * Compares a local fastjson array of rows with id and name fields against one fetched from the
 * network, to decide which rows must be added or relinked. FindJA is the shared linear lookup
 * behind FindHasName and FindNeedAdd.
 */
package com.yd.bn.db_helpers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class json_helper {

    /**
     * Returns false as soon as a cats_l id is missing from ys_ids or a NotesFromUrl_a id is
     * missing from ys_cat_ids, using substring search on those strings; two empty arrays give
     * true.
     */
    public static   boolean sameId(String ys_cat_ids, String ys_ids,JSONArray cats_l, JSONArray NotesFromUrl_a) {
        //遍利本地一遍
        for (int i = 0; i < cats_l.size(); i++) {

            if(!ys_ids.contains(cats_l.getJSONObject(i).getString("id"))){

                return false;
            }


        }
        //遍利网络一遍
        for (int i = 0; i < NotesFromUrl_a.size(); i++) {

            if(!ys_cat_ids.contains(NotesFromUrl_a.getJSONObject(i).getString("id"))){

                return false;
            }


        }
        return true;
    }

    /**
     * Collects network rows that share a local row's name but whose id is absent locally, and
     * writes the local id into each one as oldId, changing the network object itself.
     */
    public static List<JSONObject> FindHasName(JSONArray NotesFromUrl_a, JSONArray cats_l) {
        List<JSONObject>  addes= new ArrayList<JSONObject>();

        for (int i = 0; i <cats_l.size(); i++) {

            JSONObject cate=cats_l.getJSONObject(i);
            String name1=cate.getString("name");
            JSONObject cat_net_name=FindJA(NotesFromUrl_a,"name",name1);
            //要名称相同，但是组件id不同

            if(cat_net_name!=null&&FindJA(cats_l,"id",cat_net_name.getString("id"))==null){

                cat_net_name.put("oldId",cate.getString("id"));
                addes.add(cat_net_name);
            }

        }
        return addes;

    }

    /**
     * Returns the first row whose key field equals id, or null when none does.
     */
    private static JSONObject FindJA(JSONArray notesFromUrl_a, String key,String id) {

        for (int i = 0; i <notesFromUrl_a.size(); i++) {


            if(notesFromUrl_a.getJSONObject(i).getString(key).equals(id)  ){

                return notesFromUrl_a.getJSONObject(i);
            }

        }

        return null;
    }

    /**
     * Returns the network rows whose id has no match in cats_l.
     */
    public static List<JSONObject> FindNeedAdd(JSONArray NotesFromUrl_a, JSONArray cats_l) {
        List<JSONObject>  needAdd= new ArrayList<JSONObject>();
         for (int i = 0; i < NotesFromUrl_a.size(); i++) {

             if(FindJA(cats_l,"id",NotesFromUrl_a.getJSONObject(i).getString("id"))==null){
                 needAdd.add(NotesFromUrl_a.getJSONObject(i));
             }

         }

         return needAdd;



    }
}
