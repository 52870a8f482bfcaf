/*
 * Shows the interest tags in a grid and submits the ones the user picks. Request id 0 loads the
 * tags from the server's "querry" array when the screen is created. Adapter callbacks toggle each
 * tag's ordertype and keep mTagIds in step. The top-right button joins the collected ids with
 * commas and sends them as request id 1. A successful submit shows the server's message and closes
 * the screen.
 */
package com.fenrotia.video.ui.person;

import android.util.Log;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.adapter.GridHobbiesAdapter;
import com.fenrotia.video.adapter.GridHobbiesAdapter.CallBackListener;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.HobbyTagData;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description:兴趣标签-tag
 */
public class HobbiesTagActivity extends BaseActivity {
    private GridView gv_content;
    private GridHobbiesAdapter mGridHobbiesAdapter;
    private List<HobbyTagData> mHobbyTagDatas;
    /**
     * Maps grid position to tag id for tags added in this session. Only addTag inserts entries, so
     * tags the server already marks as chosen are not submitted unless they are added again here.
     */
    private HashMap<Integer, String> mTagIds = new HashMap<Integer, String>();

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_hobbies_tag;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.hobbies_tag_title));
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        setTopRightButtonText(getResources().getString(R.string.text_ok));
        gv_content = (GridView)findViewById(R.id.gv_content);
    }

    private void initListener() {
    }

    private void initData() {
        // Tags are loaded once, on creation, not on each resume.
        exeRequest(0, null, interactive);
    }
    /**
     * 更新标签界面
     */
    private void updateTag(JsonObject obj){
        // Each load builds a new data list, an empty selection map and a new adapter, which drops
        // any earlier choices.
        mHobbyTagDatas = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<HobbyTagData>>(){});
        mTagIds = new HashMap<Integer, String>();
        mGridHobbiesAdapter = new GridHobbiesAdapter(this, mHobbyTagDatas,new CallBackListener() {
            
            @Override
            public void deleteTag(int position) {
                mHobbyTagDatas.get(position).setOrdertype("0");
                // The int position is boxed to Integer, so it matches the keys put by addTag.
                mTagIds.remove(position);
            }
            
            @Override
            public void addTag(int position) {
                mHobbyTagDatas.get(position).setOrdertype("1");
                // Adding the same position twice overwrites the entry, so an id is never sent
                // twice.
                mTagIds.put(position, mHobbyTagDatas.get(position).getId()); 
            }
        });
        gv_content.setAdapter(mGridHobbiesAdapter);
    }

    @Override
    protected void LeftTopButtonClick() {
        finish();
    }

    @Override
    protected void RightTopButtonClick() {
        // For example, selections {2:"a", 5:"b"} become "a,b". The order follows HashMap
        // iteration, not the order in which tags were tapped.
        Iterator<Map.Entry<Integer, String>> iter = mTagIds.entrySet().iterator(); 
        String ids;
        if(iter.hasNext()){
            Map.Entry entry = iter.next(); 
            String val =  entry.getValue().toString();
            ids = val;
            while (iter.hasNext()) { 
              Map.Entry entry1 = iter.next(); 
                val = entry1.getValue().toString();
                ids = ids + "," + val;
            }
            exeRequest(1, ids, interactive);
        }else{
            ToastCustom.showToast(HobbiesTagActivity.this,
                    R.string.hobbies_tag_choose, 1900);
        }

    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }
    Interactive interactive = new Interactive() {
        @Override
        public void onPreExecute(int id) {
            // The progress dialog opens for both requests and closes in onPostExecute on every
            // path that reaches its end.
            DialogUtils.startProgressDialog(HobbiesTagActivity.this);
        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            String reString = null;
            if (id == 0) {
                Map<String, String> params = new HashMap<String, String>();
                    params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
                    reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Gettag"), params, null, "UTF-8");
                Log.i("myLog", "兴趣标签：：："+reString);
            }else if (id == 1) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("custuserid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
                // classid carries the comma-joined id string built in RightTopButtonClick.
                params.put("classid", data.toString());
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMediaURL("Addtag"), params, null, "UTF-8");
                Log.i("myLog", "添加兴趣标签：：："+reString);
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int id) {
            // An empty response only closes the dialog, so the grid stays unbuilt after a failed
            // load.
            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
            } else {
                OneResult mOneResult = new OneResult();
                Gson gson = new Gson();
                JsonParser jParser = new JsonParser();
                JsonObject jobject = jParser.parse(result.toString()).getAsJsonObject();
                mOneResult = gson.fromJson(jobject, OneResult.class);
                if (mOneResult.getResult() == 0) {
                    ToastCustom.showToast(HobbiesTagActivity.this, mOneResult.getContent(), 1900);
                } else if (mOneResult.getResult() == 1) {
                    // Id 0 builds the grid from the full response object. Id 1 shows the server
                    // message and finishes, returning to a caller such as
                    // ChannelSubscriptionActivity, which reloads on resume.
                    if(id == 0){
                        updateTag(jobject);
                    }else if(id == 1){
                        ToastCustom.showToast(HobbiesTagActivity.this, mOneResult.getContent(), 1900);
                        finish();
                    }
                }
                DialogUtils.DismissProgressDialog();
            }
        }
    };
}
