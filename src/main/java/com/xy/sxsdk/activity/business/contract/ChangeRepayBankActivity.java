/*
 * Lets the user pick one of their repayment bank cards and submit it as the new repayment card.
 * initView wires up four things before the first load: the title bar's add action, a single-choice
 * card list, the next button and a retry handler. loadBankCards posts a query and decrypts the
 * reply, which fills a header card view and replaces the list. The shared selectedIndex links list
 * clicks, row binding, the next button's state and the card that is submitted. changeRepayBank
 * posts the chosen card number and, on success, opens a result page; this page finishes once that
 * page returns.
 */
package com.xy.sxsdk.activity.business.contract;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.adapter.common.CommonAdapter;
import com.xy.sxsdk.adapter.common.ViewHolder;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.bean.bank.RepayBank;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.SDKImageLoaderHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.xy.sxsdk.view.container.StateLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 变更 还款银行卡page
 */
public class ChangeRepayBankActivity extends BaseActivity {
    /***********私有属性**************/
    private ListView listView;
    /**
     * Holds the card rows. Its data list is what selectedIndex points into, and loadBankCards
     * swaps it out whole.
     */
    private CommonAdapter<RepayBank> adapter;
    //当前选择的项目的索引
    int selectedIndex = -1;


    /***********系统方法**************/
    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_change_repay_bankcard;
    }

    @Override
    protected void initView() {
        //设置标题
        setTitleBar("变更还款卡", new TitleAction("添加") {
            @Override
            public void onAction() {
              //进行添加银行卡功能
                AddRepayBankActivity.startForSecondType(activity, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        //返回时重新加载银行卡列表
                        loadBankCards();
                    }
                });
            }
        });
        listView = findViewById(R.id.listview);
        // The adapter is assigned inside the setAdapter call so the click and next handlers below
        // can read it.
        listView.setAdapter(adapter = new CommonAdapter<RepayBank>(activity, R.layout.sdk_item_bankcard) {
            @Override
            protected void convert(ViewHolder holder, RepayBank item) {
                // Row text masks the card number through RegexHelper, while the header in
                // showCardInfo shows it as received.
                holder.setText(R.id.tv_bankno, RegexHelper.hideBankCard(item.cardno))
                        .setText(R.id.tv_bankname, item.bankname)
                        .setText(R.id.tv_type, item.getCardkind());
                SDKImageLoaderHelper.loadImage(holder.getView(R.id.iv_icon), item.icon);
                CheckBox checkBox = holder.getView(R.id.checkbox);
                checkBox.setChecked(item.isCheck);
                // Binding also syncs selectedIndex from whichever item has isCheck set, so drawing
                // a checked row sets the index to that row's position.
                if (item.isCheck){
                    selectedIndex = holder.getPosition();
                }
            }
        });
        //每个项目的点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里按照只能选择一张卡的方式进行处理，再次点击已选中的卡则取消选择
               for (RepayBank repayBank : adapter.getData()){
                   repayBank.isCheck = false;
               }
               // Example: with nothing selected, tapping row 2 checks it and sets the index to 2.
               // Tapping row 2 again takes the second branch and resets the index to -1. Tapping
               // row 4 instead moves both the check and the index to 4.
               if (selectedIndex == -1){
                   ((RepayBank) adapter.getItem(position)).isCheck = true;
                   selectedIndex = position;
               }else if (selectedIndex == position){
                   for (RepayBank repayBank : adapter.getData()){
                       repayBank.isCheck = false;
                   }
                   selectedIndex = -1;
               }else if(selectedIndex != position){
                   for (RepayBank repayBank : adapter.getData()){
                       repayBank.isCheck = false;
                   }
                   ((RepayBank) adapter.getItem(position)).isCheck = true;
                   selectedIndex = position;
               }
                // Redraws the rows to show the new check state, then syncs the button to the new
                // index.
                adapter.notifyDataSetChanged();
                updateNextButton();
            }
        });

        //next提交
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative index means no card is chosen, which is also the state after every
                // list reload.
                if (selectedIndex < 0){
                    ToastHelper.showToast("请选择一个一张银行卡进行操作");
                    return;
                }
                // The index is checked against the current list before it is used. A reload clears
                // it when it replaces the list.
                if (selectedIndex >= adapter.getCount()){
                    ToastHelper.showToast("数据有误");
                    return;
                }
                //变更还款卡
                changeRepayBank(((RepayBank) adapter.getItem(selectedIndex)).cardno);
            }
        });

        //重试的操作
        getStateLayout(R.id.view_content).setOnRetryListener(new StateLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry calls the same loader; here loading is only shown explicitly before the
                // first call.
                loadBankCards();
            }
        });
        // Loading is shown before the first request, and the response handlers replace it with the
        // content or error state.
        getStateLayout(R.id.view_content).showLoading();
        //加载数据
        loadBankCards();
    }

    /*****************私有方法*******************/

    /**
     * 加载银行卡
     */
    final void loadBankCards(){
        // The query carries only the two channel values read from ConfigStore.
        HashMapParams reqParams = new HashMapParams()
                .add("channelNo", ConfigStore.getChannelNo())
                .add("channelSeqNo", ConfigStore.getChannelSeqNo());
        //发出请求
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(reqParams.toJSONObject(),ServiceCodeEnum.QUERY_CARDBIN_2,1))
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleQueryResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //隐藏loading
                dismissLoading();
                // A network failure shows the error state, whose retry listener calls this method
                // again.
                getStateLayout(R.id.view_content).showError();
                Logs.i("my", "查询卡列表信息失败:" + e.toString());
            }

            public void handleQueryResponse(String response, int id) {
                try {
                    dismissLoading();
                    // Content is shown before decryption, so a reply that fails to decrypt or
                    // parse still leaves the content view visible, and the catch below shows no
                    // message.
                    getStateLayout(R.id.view_content).showContent();
                    // 1.解密
                    response = ToolsHelper.decrypt(response);
                    Logs.i("my", "查询卡列表信息成功:" + response);
                    JSONObject json = new JSONObject(response);
                    // 2.转为json对象，正常获取值
                    if ("200".equals(json.getString("statusCode"))) {
                        if (!json.isNull("body")) {
                            JSONObject body = json.getJSONObject("body");
                            String retCode = body.getString("ret_code");
                            switch (retCode) {
                                case "0000":
                                    // carInfo and cardNoBindInfo are each optional. carInfo fills
                                    // the header card views, and cardNoBindInfo replaces the list.
                                    if (!body.isNull("carInfo")){
                                        JSONObject carInfo = body.getJSONObject("carInfo");
                                        RepayBank info = RepayBank.paresRepayBank(carInfo);
                                        showCardInfo(info);
                                    }
                                    if (!body.isNull("cardNoBindInfo")){
                                        Object cardNoBindInfo = body.get("cardNoBindInfo");
                                        ArrayList<RepayBank> list = new ArrayList<>();
                                        // The raw value is passed as an Object, leaving its shape
                                        // to parseRepayBanks, which fills the new list in place.
                                        RepayBank.parseRepayBanks(cardNoBindInfo,list);
                                        // Replaces the whole list rather than appending to it, so
                                        // a position chosen in the old list no longer holds.
                                        selectedIndex = -1;
                                        adapter.setData(list);
                                        // Disables the next button, since the selection was just
                                        // cleared.
                                        updateNextButton();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // 解析失败时忽略
                }
            }
        });
    }

    /**
     * 变更还款银行卡
     * @param bankCardNo 银行卡号
     */
    private void changeRepayBank(String bankCardNo){
        // accoutNo carries the full number of the selected card, taken from the adapter item at
        // selectedIndex.
        HashMapParams reqParams = new HashMapParams()
                .add("channelNo", ConfigStore.getChannelNo())
                .add("channelSeqNo", ConfigStore.getChannelSeqNo())
                .add("accoutNo", bankCardNo);
        //发出请求
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(reqParams.toJSONObject(), ServiceCodeEnum.CHANGE_REPAY_BANK,1))
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleChangeResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //隐藏loading
                dismissLoading();
                // A failure only shows a toast. The selection stays, so the user can press next
                // again.
                ToastHelper.showToast("网络错误，请重试");
                Logs.i("my", "更换扣款卡失败:" + e.toString());
            }

            public void handleChangeResponse(String response, int id) {
                try {
                    dismissLoading();
                    // 1.解密
                    response = ToolsHelper.decrypt(response);
                    Logs.i("my", "更换扣款卡成功:" + response);
                    JSONObject json = new JSONObject(response);
                    // 2.转为json对象，正常获取值
                    if ("200".equals(json.getString("statusCode"))) {
                        JSONObject body = json.getJSONObject("body");
                        String retCode = body.getString("ret_code");
                        switch (retCode) {
                            // On ret_code "0000" the success page opens, and this page closes
                            // itself once that page returns a result. keepActivity is told about
                            // the StateActivity class right after the start call.
                            case "0000":
                                //显示成功
                                StateActivity.startSuccess(activity, "变更还款银行卡", "变更成功", new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        //自动返回
                                        ChangeRepayBankActivity.this.finish();
                                    }
                                });
                                //保留外面一层
                                ActStackHelper.getInstance().keepActivity(StateActivity.class);
                                break;
                            default:
                                break;
                        }
                        //显示描述
                        String msg = body.getString("ret_msg");
                        // ret_msg is toasted for every ret_code that arrives with status "200",
                        // including success. A missing ret_msg throws into the catch.
                        ToastHelper.showToast(msg);
                    }else{
                        //失败显示
                        ToastHelper.showToast(json.getString("statusInfo"));
                    }
                } catch (Exception ex) {
                    // 解析失败时提示
                    ToastHelper.showToast("网络错误，请重试");
                }
            }
        });
    }

    /**
     * 显示银行卡信息
     * @param info 银行卡信息
     */
    private void showCardInfo(RepayBank info){
        // A null parse result leaves the header views as they were.
        if (info == null)return;
        TextView bankNoTv = findViewById(R.id.tv_bankno);
        TextView typeTv = findViewById(R.id.tv_type);
        TextView bankNameTv = findViewById(R.id.tv_bankname);
        ImageView icon = findViewById(R.id.iv_icon);
        // Unlike the list rows, the header shows the card number as received, without RegexHelper
        // masking.
        bankNoTv.setText(info.cardno);
        typeTv.setText(info.getCardkind());
        bankNameTv.setText(info.bankname);
        SDKImageLoaderHelper.loadImage(icon,info.icon);
    }

    /**
     * 更新下一步
     */
    private void updateNextButton(){
        // The button's enabled state and background depend only on selectedIndex. This runs after
        // each click and each list replacement.
        if (selectedIndex >= 0) {
            findViewById(R.id.btn_next).setEnabled(true);
            findViewById(R.id.btn_next).setBackgroundResource(R.drawable.sdk_btn_nor_down);
        }else{
            findViewById(R.id.btn_next).setEnabled(false);
            findViewById(R.id.btn_next).setBackgroundResource(R.drawable.sdk_btn_bg_gray);
        }
    }

    /**
     * 启动本页面
     * @param activity 发起跳转的页面
     */
    public static void start(Activity activity) {
        // A null caller is ignored and nothing is started.
        if (activity == null)return;
        activity.startActivity(new Intent(activity, ChangeRepayBankActivity.class));
    }
}
