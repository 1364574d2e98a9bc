/*
 * Lets the signed-in member pick one bank card from a list and make it the repayment card, then
 * moves on to contract signing. The static start fetches the card list behind a loading dialog and
 * opens this screen with the parsed cards as the "banks" extra. initView shows those cards, or
 * fetches the list itself through queryBankCards when the extra is empty. Taps keep at most one
 * card checked, tracked by selectedIndex, which also drives the next button through
 * updateNextButton. The next button sends signed cards to setRepayBank and unsigned ones to card
 * signing, whose success resets the selection and reloads the list.
 */
package com.xy.sxsdk.activity.business.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.adapter.common.CommonAdapter;
import com.xy.sxsdk.adapter.common.ViewHolder;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.bean.bank.RepayBank;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.prefs.ConfigStore;
import com.xy.sxsdk.dialog.LoadingDialog;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.DialogHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.SDKImageLoaderHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class RepayBankListActivity extends BaseActivity {

    /**
     * Cards from the launching intent; null when the extra is absent, and only used once in
     * initView to fill the adapter.
     */
    List<RepayBank> banks;
    CommonAdapter<RepayBank> adapter;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Adapter position of the checked card, or -1 for none. The item click handler sets it, and so
     * does convert whenever it draws a row whose isCheck is true.
     */
    int selectedIndex = -1;
    /** Reloads the list when card signing reports "isOk": the chosen card is signed now. */
    final ActivityResultCallback reloadWhenSigned = new ActivityResultCallback() {
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isOk", false)) {
                // Cleared before the reload so an old position cannot pick a different card in the
                // new list; rendering sets it again from any checked item.
                selectedIndex = -1;
                refreshLayout.setRefreshing(true);
                queryBankCards();
            }
        }
    };

    @Override protected int getLayoutId() { return R.layout.sdk_act_repay_banks; }

    @Override protected void handleArguments(Bundle bundle) {
        banks = bundle.getParcelableArrayList("banks");
    }

    @Override protected void initView() {
        // The title action opens the add-card screen and treats its "isOk" result the same way as
        // reloadWhenSigned: clear the selection, show the spinner and reload.
        setTitleBar("绑定还款银行卡", new TitleAction("添加银行卡") {
            @Override public void onAction() {
                AddRepayBankActivity.start(activity, new ActivityResultCallback() {
                    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isOk", false)) {
                            selectedIndex = -1;
                            refreshLayout.setRefreshing(true);
                            queryBankCards();
                        }
                    }
                });
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);

        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter = new CommonAdapter<RepayBank>(activity, R.layout.sdk_item_bankcard) {
            @Override protected void convert(ViewHolder holder, RepayBank item) {
                // Shows the card number masked by RegexHelper.hideBankCard, not the raw cardno.
                holder.setText(R.id.tv_bankno, RegexHelper.hideBankCard(item.cardno))
                    .setText(R.id.tv_bankname, item.bankname).setText(R.id.tv_type, item.getCardkind());

                SDKImageLoaderHelper.loadImage(holder.getView(R.id.iv_icon), item.icon);

                CheckBox checkBox = holder.getView(R.id.checkbox);
                checkBox.setChecked(item.isCheck);
                if (item.isCheck) {
                    // Drawing writes the selection back from the item flag, so a checked card in
                    // freshly set data restores selectedIndex once its row is drawn.
                    selectedIndex = holder.getPosition();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every card is unchecked first, so at most one stays checked whatever branch
                // follows.
                Iterator<RepayBank> itemIterator = adapter.getData().iterator();
                while (itemIterator.hasNext()) {
                    itemIterator.next().isCheck = false;
                }

                // Tapping the selected card again clears the selection
                if (selectedIndex == -1) {
                    ((RepayBank) adapter.getItem(position)).isCheck = true;
                    // With nothing selected, the tapped card becomes the selection; e.g. tapping
                    // row 2 sets selectedIndex to 2.
                    selectedIndex = position;
                }
                else if (selectedIndex == position) {
                    itemIterator = adapter.getData().iterator();
                    while (itemIterator.hasNext()) {
                        itemIterator.next().isCheck = false;
                    }
                    // Tapping row 2 again while selectedIndex is 2 leaves every card unchecked and
                    // sets -1, which disables the next button.
                    selectedIndex = -1;
                }
                else if (selectedIndex != position) {
                    itemIterator = adapter.getData().iterator();
                    while (itemIterator.hasNext()) {
                        itemIterator.next().isCheck = false;
                    }
                    ((RepayBank) adapter.getItem(position)).isCheck = true;
                    // Tapping row 4 while row 2 is selected moves the check and the index to 4.
                    selectedIndex = position;
                }
                // Redraws the checkboxes from the new flags; convert runs again for the visible
                // rows.
                adapter.notifyDataSetChanged();
                updateNextButton();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A swipe refresh drops the selection before the list is replaced.
                selectedIndex = -1;
                queryBankCards();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (selectedIndex < 0) {
                    ToastHelper.showToast("请选择一个一张银行卡进行操作");
                    return;
                }
                // Guards an index left over after the data changed; e.g. index 4 with only 3 cards
                // shows an error instead of reading past the end.
                if (selectedIndex >= adapter.getCount()) {
                    ToastHelper.showToast("数据有误");
                    return;
                }

                RepayBank item = (RepayBank) adapter.getItem(selectedIndex);
                // Signed cards go straight to the repay-bank request; unsigned cards first go
                // through card signing, whose result reloads the list.
                if (item.signed) {
                    setRepayBank(item);
                }
                else {
                    BankSignActivity.start(activity, item.cardno, reloadWhenSigned);
                }
            }
        });

        if (banks != null && banks.size() > 0) {
            adapter.setData(banks);
            updateNextButton();
        }
        else {
            refreshLayout.setRefreshing(true);
            queryBankCards();
        }
    }

    /**
     * Sends the channel numbers, cert id, session user id and token under QUERY_CARDLIST, then
     * decrypts the reply with ToolsHelper.decrypt and reads it as JSON. The list is replaced only
     * when statusCode is "200", ret_code is "0000" and memberCardInfos is present; otherwise the
     * old cards stay. Any exception while decrypting or parsing is swallowed by the catch.
     */
    final void queryBankCards() {
        String requestJson = JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
            .add("channel_no", ConfigStore.getChannelNo())
            .add("channel_seq_no", ConfigStore.getChannelSeqNo())
            .add("global_id", ConfigStore.getCertId()).add("memberno", ApiConfig.sessionUserId)
            .add("tokenstr", ApiConfig.sessionToken).toJSONObject(), ServiceCodeEnum.QUERY_CARDLIST, 1);

        OkMgrHelper.createRequestBody(requestJson).execute(new StringCallback() {
            @Override public void onResponse(String response, int id) { handleResponse(response, id); }
            @Override public void onError(Call call, Exception e, int id) {
                // A network failure only stops the spinner and logs; the current list is kept and
                // no message is shown.
                refreshLayout.setRefreshing(false);
                Logs.i("my", "查询银行卡列表请求失败:" + e.toString());
            }
            public void handleResponse(String response, int id) {
                try {
                    // Stopping the spinner first means it stops even when decryption or parsing
                    // throws below.
                    refreshLayout.setRefreshing(false);
                    String decryptedResponse = ToolsHelper.decrypt(response);
                    Logs.i("my", "查询银行卡列表请求成功:" + decryptedResponse);
                    JSONObject json = new JSONObject(decryptedResponse);
                    String statusCode = json.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!json.isNull("body")) {
                            JSONObject body = json.getJSONObject("body");
                            String retcode = body.getString("ret_code");
                            if ("0000".equals(retcode)) {
                                // 存在
                                if (!body.isNull("memberCardInfos")) {
                                    Object memberCardInfos = body.get("memberCardInfos");
                                    ArrayList<RepayBank> list = new ArrayList<RepayBank>();
                                    RepayBank.parseRepayBanks(memberCardInfos, list);
                                    // Replaces the whole list; callers cleared selectedIndex
                                    // beforehand, so the button state comes from the new data.
                                    RepayBankListActivity.this.adapter.setData(list);
                                    updateNextButton();
                                }
                            } else {
                                // A non-"0000" ret_code shows the server's ret_msg as a toast.
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        }
                    }
                    else {
                        // A statusCode other than "200" shows statusInfo instead.
                        ToastHelper.showToast(json.getString("statusInfo"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Sends the card's bank name and number under SET_REPAY_BANK, with a loading dialog showing
     * until the reply or an error. ret_code "000000" opens contract signing for this card.
     * "666666" opens card signing with reloadWhenSigned. Any other code toasts ret_msg. These
     * codes have six digits, unlike the four-digit "0000" of the card query.
     */
    private void setRepayBank(final RepayBank bank) {
        showLoading();
        String requestJson = JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
            .add("channel_no", ConfigStore.getChannelNo())
            .add("channel_seq_no", ConfigStore.getChannelSeqNo())
            .add("repay_account_name", bank.bankname).add("repay_account_no", bank.cardno)
            .toJSONObject(), ServiceCodeEnum.SET_REPAY_BANK, 1);
        OkMgrHelper.createRequestBody(requestJson).execute(new StringCallback() {
            @Override public void onResponse(String response, int id) { handleResponse(response, id); }
            @Override public void onError(Call call, Exception e, int id) {
                dismissLoading();
                Logs.i("my", "设置扣款银行卡请求失败:" + e.toString());
            }
            public void handleResponse(String response, int id) {
                try {
                    // Dismissed before decryption so that an exception in the try does not leave
                    // the loading dialog up.
                    dismissLoading();
                    String decryptedResponse = ToolsHelper.decrypt(response);
                    Logs.i("my", "设置扣款银行卡请求成功:" + decryptedResponse);
                    JSONObject json = new JSONObject(decryptedResponse);
                    String statusCode = json.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!json.isNull("body")) {
                            JSONObject body = json.getJSONObject("body");
                            String retcode = body.getString("ret_code");
                            if ("000000".equals(retcode)) {
                                // 进行签章
                                SignContractActivity.start(activity, bank.bankname, bank.cardno);
                            } else if ("666666".equals(retcode)) {
                                // 进行卡签约
                                BankSignActivity.start(activity, bank.cardno, reloadWhenSigned);
                            } else {
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        }
                    }
                    else {
                        ToastHelper.showToast(json.getString("statusInfo"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Enables the next button and swaps its background together, both decided only by whether
     * selectedIndex is 0 or more.
     */
    private void updateNextButton() {
        if (this.selectedIndex >= 0) {
            findViewById(R.id.btn_next).setEnabled(true);
            findViewById(R.id.btn_next).setBackgroundResource(R.drawable.sdk_btn_nor_down);
        }
        else {
            findViewById(R.id.btn_next).setEnabled(false);
            findViewById(R.id.btn_next).setBackgroundResource(R.drawable.sdk_btn_bg_gray);
        }
    }

    /**
     * Static entry point that fetches the card list before this screen exists and returns at once
     * for a null activity. The same QUERY_CARDLIST request as queryBankCards runs behind a loading
     * dialog. The screen opens only on statusCode "200", ret_code "0000" and a present
     * memberCardInfos; any other reply either shows a tips dialog or opens nothing.
     */
    public static void start(final Activity activity) {
        if (activity == null) { return; }
        final LoadingDialog loadingDialog = DialogHelper.createProgressDialog(activity, "正在加载...", true);
        // The dialog is not closed by touches outside it; only the response or error handlers
        // close it.
        loadingDialog.setCanceledOnTouchOutside(false).show();

        String requestJson = JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
            .add("channel_no", ConfigStore.getChannelNo())
            .add("channel_seq_no", ConfigStore.getChannelSeqNo())
            .add("global_id", ConfigStore.getCertId()).add("memberno", ApiConfig.sessionUserId)
            .add("tokenstr", ApiConfig.sessionToken).toJSONObject(), ServiceCodeEnum.QUERY_CARDLIST, 1);

        OkMgrHelper.createRequestBody(requestJson).execute(new StringCallback() {
            @Override public void onResponse(String response, int id) { handleResponse(response, id); }
            @Override public void onError(Call call, Exception e, int id) {
                if (loadingDialog != null) { loadingDialog.dismissIfShowing(); }
                Logs.i("my", "查询银行卡列表请求失败:" + e.toString());
            }
            public void handleResponse(String response, int id) {
                try {
                    // Closed first so the dialog goes away even if decryption or parsing throws.
                    if (loadingDialog != null) { loadingDialog.dismissIfShowing(); }
                    String decryptedResponse = ToolsHelper.decrypt(response);
                    Logs.i("my", "查询银行卡列表请求成功:" + decryptedResponse);
                    JSONObject json = new JSONObject(decryptedResponse);
                    String statusCode = json.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!json.isNull("body")) {
                            JSONObject body = json.getJSONObject("body");
                            String retcode = body.getString("ret_code");
                            if ("0000".equals(retcode)) {
                                // 存在
                                if (!body.isNull("memberCardInfos")) {
                                    Object memberCardInfos = body.get("memberCardInfos");
                                    ArrayList<RepayBank> list = new ArrayList<RepayBank>();
                                    RepayBank.parseRepayBanks(memberCardInfos, list);
                                    // The parsed cards travel as the "banks" extra read by
                                    // handleArguments, so initView can skip its own query.
                                    activity.startActivity(new Intent(activity, RepayBankListActivity.class)
                                        .putParcelableArrayListExtra("banks", list));
                                    // 关闭登录页面
                                    ActStackHelper.getInstance().finishActivity(LoginActivity.class);
                                }
                            } else {
                                // Failures here use a tips dialog on the launching activity rather
                                // than a toast, since the list screen was never opened.
                                String msg = body.getString("ret_msg");
                                DialogHelper.showTipsDialog(activity, msg);
                            }
                        }
                    }
                    else {
                        // A statusCode other than "200" shows statusInfo in the same kind of
                        // dialog.
                        String msg = json.getString("statusInfo");
                        DialogHelper.showTipsDialog(activity, msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
