/*
 * Confirms a checkout for the cart that ChartCache keeps under the "generatedId" intent extra, and
 * submits it as a paid order. The screen lists the goods, the selected vouchers, the delivery fee,
 * the user's coin balance and a delivery address loaded from the server. The payable total is the
 * cart sum, plus the store's send money when the delivery radio is checked, minus the vouchers'
 * value. onResume rebuilds the vouchers and reloads the address each time, so edits made in the
 * Voucher and address screens show up on return. Submitting checks the address, balance and count,
 * then gets a TimeToken from VerifyInputPayPwd and posts the order with an MD5 hash of its key
 * fields.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.FirmOrderAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.DeliveryAddress;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.TimeToken;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.Btn1Btn2Listener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下单确认，提交交易记录
 * 
 */
public class ConfirmOrder extends BaseActivity implements OnClickListener {

    /**
     * Request code for VerifyInputPayPwd; onActivityResult matches it so that only a result from
     * that screen can start submitOrder.
     */
    private static final int REQUST_PAY_PASSWORD = 100;

    private ExpandListView mListView = null;
    private TextView mGoodsValueSumTv;
    private TextView mGoodsCountTv;
    private TextView mUserMoneyTv;
    private TextView mTicketsCountTv;
    private TextView mGoodsValueSumBottomTv;
    private TextView mGoodsCountBottomTv;
    private LinearLayout mTicketContainer;
    private TextView mIncludeSendFeeTv;
    private TextView mAddressUserNameTv;
    private TextView mAddressUserPhoneTv;
    private TextView mAddressTv;
    private TextView mSendFeeTv;
    private Button mUseTickets;

    private Gson mGson = new Gson();
    /**
     * Set in onActivityResult just before submitOrder runs; submitOrder reads its timing token,
     * pay password and private key.
     */
    private TimeToken mToken;
    private EditText mMessageEv;
    /**
     * Null until queryDeliveryAddress succeeds with a body; while it is null, submit shows the
     * no-address tip and the address row does nothing.
     */
    private DeliveryAddress mAddress;

    /**
     * Cart for mGeneratedId, and the source of the goods, vouchers, store, sum, count and buy type
     * used by every total and by the order request.
     */
    private ChartCache mChart;

    /**
     * Created on the first submit and reused by later submits.
     */
    private Dialog mProgressDialog;
    private RadioButton mFetchWaySend;
    private RadioGroup mFetchWays;

    /**
     * Selects the ChartCache instance and is passed on to Voucher, so both screens work on the
     * same cart.
     */
    private String mGeneratedId;
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        Intent intent;
        super.onCreate(savedInstanceState);
        // Without a logged-in user the activity closes before any layout is set, so later uses of
        // mUserCache.mUser are reached only after this check passes.
        if (!checkUserLogin(true, true)) {
            finish();
            return;
        }
        intent = getIntent();
        if (intent != null) {
            mGeneratedId = intent.getStringExtra("generatedId");
        }
        if (mGeneratedId == null) {
            finish();
        }
        setContentView(R.layout.confirm_order);
        mChart = ChartCache.getInstance(mGeneratedId);
        // An empty cart shows a message and closes the screen; initUI, which binds every view
        // field, runs only when the cart has at least one good.
        if (mChart.getGoodsList().size() > 0) {
            initUI();
        }else {
            showMessage("请先选择要购买的商品");
            finish();
        }
    }

    private void initUI() {
        mListView = (ExpandListView) findViewById(R.id.el_order);

        mGoodsValueSumTv = (TextView) findViewById(R.id.order_goods_value_sum);
        mGoodsCountTv = (TextView) findViewById(R.id.order_goods_count);
        mSendFeeTv = (TextView) findViewById(R.id.order_send_fee);
        mUserMoneyTv = (TextView) findViewById(R.id.order_user_money);
        mTicketsCountTv = (TextView) findViewById(R.id.order_tickets_count);
        mTicketContainer = (LinearLayout) findViewById(R.id.tickets_container);
        mGoodsValueSumBottomTv = (TextView) findViewById(R.id.order_goods_sum_bottom);
        mGoodsCountBottomTv = (TextView) findViewById(R.id.order_goods_count_bottom);
        mIncludeSendFeeTv = (TextView) findViewById(R.id.order_send_fee_bottom);
        mAddressUserNameTv = (TextView) findViewById(R.id.order_address_name);
        mAddressUserPhoneTv = (TextView) findViewById(R.id.order_address_phone);
        mAddressTv = (TextView) findViewById(R.id.order_address);
        mMessageEv = (EditText) findViewById(R.id.order_message);
        mFetchWaySend = (RadioButton) findViewById(R.id.order_fetch_goods_way_send);
        mFetchWays = (RadioGroup) findViewById(R.id.order_fetch_goods_way);

        // Only a store whose getIsSend is true offers delivery; for any other store the delivery
        // radio is hidden, so isChecked on it drives every fee calculation.
        if (mChart.getStore().getIsSend()) {
            mFetchWays.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // getPaySum reads the radio's new state, so the bottom total already follows
                    // the switch, e.g. sum 30, send money 5 and a 10 voucher give 25 for delivery
                    // and 20 for pickup.
                    if (checkedId == R.id.order_fetch_goods_way_send) {
                        mSendFeeTv.setText(mChart.getStore().getSendMoney() + "元");
                        mIncludeSendFeeTv.setText(Html.fromHtml(getString(R.string.include_send_fee,mChart.getStore().getSendMoney())));
                        mGoodsValueSumBottomTv.setText(Html.fromHtml(getString(R.string.order_goods_sum_bottom,getPaySum())));
                    }else {
                        mSendFeeTv.setText("0元");
                        mIncludeSendFeeTv.setText(Html.fromHtml(getString(R.string.include_send_fee,"0")));
                        mGoodsValueSumBottomTv.setText(Html.fromHtml(getString(R.string.order_goods_sum_bottom,getPaySum())));
                    }
                }
            }); 
        }else {
            mFetchWaySend.setVisibility(View.GONE);
        }
        // Starts from the zero-fee text; the listener above rewrites it whenever the fetch way
        // changes.
        mIncludeSendFeeTv.setText(Html.fromHtml(getString(R.string.include_send_fee,"0")));

        mUseTickets = (Button) findViewById(R.id.btn_use_voucher);
        // Special and group-on purchases take neither vouchers nor delivery, so the voucher button
        // and the delivery radio are hidden and the fee shows 0; submitOrder also leaves vouchers
        // out for these types.
        if (mChart.mBuyType == ChartCache.BuyGoodsType.SPECIAL || mChart.mBuyType == ChartCache.BuyGoodsType.GROUP_ON) {
            mUseTickets.setVisibility(View.GONE);
            mSendFeeTv.setText("0元");
            mFetchWaySend.setVisibility(View.GONE);
        }else {
            mUseTickets.setOnClickListener(this);
        }
        findViewById(R.id.order_submit).setOnClickListener(this);
        findViewById(R.id.order_address_container).setOnClickListener(this);

        // updateSum is public so that code holding this activity can refresh the subtotal and
        // count.
        mListView.setAdapter(new FirmOrderAdapter(this, mChart));
        // The same cached coin value is compared with getPaySum when the order is submitted.
        mUserMoneyTv.setText(mUserCache.mUser.coin + "元");
        findViewById(R.id.order_recharge).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so vouchers chosen in Voucher and addresses added or
        // changed elsewhere are picked up.
        updateVouchers();
        queryDeliveryAddress();
    }

    private void updateVouchers() {
        // Cleared first so that repeated calls, including those made by RemoveOnClickListener,
        // don't duplicate rows.
        mTicketContainer.removeAllViews();
        Set<ExercisePrizeBean> set = mChart.getVouchers();
        View itemView;
        TextView name;
        double ticketValue = 0;
        for (ExercisePrizeBean e : set) {
            itemView = LayoutInflater.from(this).inflate(R.layout.order_ticket_item, null);
            name = (TextView) itemView.findViewById(R.id.ticket_name);
            // Tapping a row's value removes that voucher from the cart and rebuilds the list.
            itemView.findViewById(R.id.ticket_value).setOnClickListener(new RemoveOnClickListener(itemView,e));
            name.setText(e.getName()+"    "+e.getValue()+"元");
            mTicketContainer.addView(itemView);
            ticketValue += e.getValue();
        }
        mTicketsCountTv.setText(set.size() + "张");
        // Same formula as getPaySum, e.g. sum 50, delivery fee 5 and vouchers 10 and 8 give 50 + 5
        // − 18 = 37.
        double sendFee = mFetchWaySend.isChecked()?mChart.getStore().getSendMoney():0;
        double includeSendFeeSum = mChart.mSum+sendFee-ticketValue;
        mGoodsValueSumBottomTv.setText(Html.fromHtml(getString(R.string.order_goods_sum_bottom,includeSendFeeSum)));
    }

    /**
     * Returns the amount that will be charged: cart sum plus send money when delivery is checked,
     * minus every voucher's value. The radio listener uses it for display, and onClick compares it
     * with the user's coin.
     */
    private double getPaySum(){
        
        Set<ExercisePrizeBean> set = mChart.getVouchers();
        double ticketValue = 0;
        for (ExercisePrizeBean e : set) {
            ticketValue += e.getValue();
        }
        double sendFee = mFetchWaySend.isChecked()?mChart.getStore().getSendMoney():0;
        double includeSendFeeSum = mChart.mSum+sendFee-ticketValue;
        return includeSendFeeSum;
        
    }

    /**
     * Writes the goods subtotal and count. The bottom total here is valueSum alone for special and
     * group-on, otherwise valueSum plus the send money when delivery is checked.
     */
    public void updateSum (double valueSum,int count){
        mGoodsValueSumTv.setText(valueSum + "元");
        mGoodsCountTv.setText(Html.fromHtml(getString(R.string.order_goods_count,count)));
        mGoodsCountBottomTv.setText(Html.fromHtml(getString(R.string.order_goods_count_bottom,count)));
        double includeSendFeeSum;
        if (mChart.mBuyType == ChartCache.BuyGoodsType.SPECIAL || mChart.mBuyType == ChartCache.BuyGoodsType.GROUP_ON) {
            includeSendFeeSum = valueSum;
        }else {
            double sendFee = mFetchWaySend.isChecked()?mChart.getStore().getSendMoney():0;  
            includeSendFeeSum = valueSum+sendFee;
        }
        mGoodsValueSumBottomTv.setText(Html.fromHtml(getString(R.string.order_goods_sum_bottom,includeSendFeeSum)));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.order_recharge:
            intent = new Intent(this, Recharge.class);
            startActivity(intent);
            break;
        case R.id.btn_use_voucher:
            intent = new Intent(this, Voucher.class);
            // Passes the cart key so that the Voucher screen edits this cart's voucher set.
            intent.putExtra("generatedId", mGeneratedId);
            startActivity(intent);
            break;
        case R.id.order_address_container:
            // The change screen opens only after an address has been loaded, since it is handed
            // the current DeliveryAddress.
            if (mAddress != null) {
                intent = new Intent(this, ChangeDeliveryAddress.class);
                intent.putExtra("DeliveryAddress", mAddress);
                startActivity(intent);
            }
            break;
        case R.id.order_submit:
            // Checks run in order (address, then balance against getPaySum, then a cart count
            // above zero), and the first failure shows its dialog and stops. For example, coin 20
            // against a payable 25 gives the low-balance dialog.
            if (mAddress == null) {
                showNoAddressTip();
                break;
            }
            if (mUserCache.mUser.coin < getPaySum()) {
                DDdialog.getDialog(this, false, null, null, "提示", "您的余额不足了！", null);
                break;
            }
            if (mChart.mCount <= 0) {
                DDdialog.getDialog(this, false, null, null, "提示", "商品总数为0，请先选择商品！", null);  
                break;
            }
            intent = new Intent(this, VerifyInputPayPwd.class);
            // The pay-password screen's result comes back through onActivityResult, which is the
            // only place submitOrder is started.
            startActivityForResult(intent, REQUST_PAY_PASSWORD);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or foreign results are ignored; an OK result without a "token" extra only
        // shows a verification-failed message.
        if (requestCode == REQUST_PAY_PASSWORD && resultCode == Activity.RESULT_OK) {
            Object obj = data.getSerializableExtra("token");
            if (obj != null) {
                mToken = (TimeToken) data.getSerializableExtra("token");
                submitOrder();
            }else {
                showMessage("验证失败");
            }
        }
    }

    /**
     * Button 1 opens AddDeliveryAddress; on return, onResume queries the address again.
     */
    private void showNoAddressTip() {
        DDdialog.getDialog(this, true, "设置", "取消", "提示", "您还设置收货地址，只有设置了收货地址才能在线购买。", new Btn1Btn2Listener() {

            @Override
            public void onBtn2Click() {

            }

            @Override
            public void onBtn1Click() {
                Intent intent = new Intent(ConfirmOrder.this, AddDeliveryAddress.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Holds one voucher row and its voucher, so a tap removes exactly that pair.
     */
    private class RemoveOnClickListener implements OnClickListener {

        private View mView;
        private ExercisePrizeBean mData;

        public RemoveOnClickListener(View v, ExercisePrizeBean d) {
            mView = v;
            mData = d;
        }

        @Override
        public void onClick(View v) {
            // The row is removed, then the voucher is dropped from the cart, and updateVouchers
            // rebuilds the list and the total from the cart.
            mTicketContainer.removeView(mView);
            mChart.removeVoucher(mData);
            updateVouchers();
        }

    }

    private void submitOrder() {

        // On later submits the existing dialog is dismissed and shown again instead of being
        // rebuilt.
        if (mProgressDialog == null) {
            mProgressDialog = DDdialog.getProgressDialog(this);
        } else {
            mProgressDialog.dismiss();
            mProgressDialog.show();
        }

        try {
            AsyncHttpTask task = new AsyncHttpTask(this);
            JSONArray goodsJson = new JSONArray();
            // One object per good, holding its goodsId and its count as recorded in the cart.
            for (GoodsVO g : mChart.getGoodsList()) {
                JSONObject json = new JSONObject();
                json.put("goodsId", g.getGoodsId());
                json.put("count", mChart.getGoodsCount(g));
                goodsJson.put(json);
            }
            // isSend is 0 for delivery and 1 for pickup; sendMoney is the store's send money for
            // delivery and 0 for pickup.
            int isSend = mFetchWaySend.isChecked()?0:1;
            double sendMoney = mFetchWaySend.isChecked()?mChart.getStore().getSendMoney():0;
            double tickeMoney = 0;
            JSONArray ticketJson = new JSONArray();
            // For special and group-on orders ticketJson stays an empty array and tickeMoney stays
            // 0, which matches hiding the voucher button.
            if (mChart.mBuyType != ChartCache.BuyGoodsType.SPECIAL && mChart.mBuyType != ChartCache.BuyGoodsType.GROUP_ON) {
                Map<Integer, Integer> ticketMap = new HashMap<Integer, Integer>();
                // Groups vouchers by ticket id, and the key scan works like a containsKey lookup.
                // For example, vouchers with ids 3, 3 and 7 become count 2 for id 3 and count 1
                // for id 7, while tickeMoney sums every voucher's value.
                for (ExercisePrizeBean e : mChart.getVouchers()) {
                    tickeMoney += e.getValue();
                    Set<Integer> keySet = ticketMap.keySet();
                    boolean found = false;
                    for (Integer key : keySet) {
                        if (key.intValue() == e.getTicketId()) {
                            ticketMap.put(key, ticketMap.get(key) + 1);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ticketMap.put(e.getTicketId(), 1);
                    }
                }
                for (Integer key : ticketMap.keySet()) {
                    JSONObject json = new JSONObject();
                    json.put("ticketId", key);
                    json.put("count", ticketMap.get(key));
                    ticketJson.put(json);
                }
            }

            //定单类型：0普通/直接购买，1团购，2特卖
            int dealType = -1;
            // Uses the mapping in the comment above, with NORMAL_GOODS and PROMOTION both sent as
            // 0; any other buy type leaves -1.
            switch (mChart.mBuyType) {
                case NORMAL_GOODS:
                case PROMOTION:
                    dealType = 0;
                    break;
                case SPECIAL:
                    dealType = 2;
                    break;
                case GROUP_ON:
                    dealType = 1;
                    break;
            }

            // An unmapped buy type stops here, before any request is built.
            if (dealType < 0) {
                showMessage("定单信息错误");
                return;
            }

            HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
            httpParms.add("payRecord.userId", mUserCache.mUser.id);
            httpParms.add("payRecord.storeId", mChart.getStore().getId());
            httpParms.add("payRecord.dealType", dealType);
            httpParms.add("payRecord.goods", goodsJson.toString());
            // totalPrice is the cart sum before fee and vouchers; sendMoney and ticketMoney are
            // sent separately.
            httpParms.add("payRecord.totalPrice", mChart.mSum);
            httpParms.add("payRecord.isSend", isSend);
            httpParms.add("payRecord.sendMoney", sendMoney);
            httpParms.add("payRecord.ticketIds", ticketJson.toString());
            httpParms.add("payRecord.ticketMoney", tickeMoney);
            httpParms.add("payRecord.leaveNote", mMessageEv.getText().toString().trim());
            httpParms.add("payRecord.receiveAddressId", mAddress.getId());
            httpParms.add("payRecord.timingToken", mToken.getTimingToken());
            httpParms.add("payRecord.token", mUserCache.mUser.token);

            
            // Two-decimal formatting makes the hashed amounts stable, e.g. 5 becomes "5.00" and
            // 12.5 becomes "12.50".
            DecimalFormat df = new DecimalFormat("0.00");
            System.out.println(df.format(sendMoney));
            
            // Concatenates user id, store id, the cart sum, send money, the net amount (sum −
            // voucher money + send money), the user token, pay password, timing token and the
            // private key decrypted with the pay password. For example, sum 50, vouchers 10 and
            // fee 5 put "50.00", "5.00" and "45.00" in the string. Any change to order or format
            // changes the MD5.
            String hashStr = "" + mUserCache.mUser.id +
                    mChart.getStore().getId() +
                    df.format(mChart.mSum) +
                    df.format(sendMoney)+
                    df.format(mChart.mSum-tickeMoney+sendMoney)+
                    mUserCache.mUser.token +
                    mToken.getPayPwd() +
                    mToken.getTimingToken() +
                    DDUtils.decryptPrivateKeyByDES(mToken.getPrivateKey(), mToken.getPayPwd());
            
            httpParms.add("payRecord.hashCode",
                    DDUtils.md5(hashStr));

            //submit order
            task.asyncHttpPostTask("https://shop.example:8888/store2/ssl/mobile!getSubmitOrder.action",
                    httpParms, new HttpGsonResponseListener() {

                        @Override
                        public void onSucceed(Object data) {
                            // On success the cart is cleared and a dialog appears that can't be
                            // cancelled; its first button closes the screen.
                            mProgressDialog.dismiss();
                            mChart.clearChart();
                            DDdialog.getCacelableDialog(ConfirmOrder.this, false, false, null, null, "提示", "提交定单成功！，你可以在‘消费记录’中查看定单状态。", new Btn1Btn2Listener() {
                                
                                @Override
                                public void onBtn2Click() {
                                    
                                }
                                
                                @Override
                                public void onBtn1Click() {
                                    ConfirmOrder.this.finish();
                                }
                            });
                        }

                        @Override
                        public void onFailed(int status, String message) {
                            // The cart is left as it was, so the user can correct the problem and
                            // submit again.
                            mProgressDialog.dismiss();
                            showMessage(message);
                        }
                    });
        } catch (Exception e) {
            // Any exception while building the JSON or parameters shows a generic failure message,
            // and no request is sent.
            e.printStackTrace();
            showMessage("提交失败");
        }
    }

    /**
     * 查询用户收货地址
     */
    private void queryDeliveryAddress() {
        // Called from every onResume, so the address shown matches the server after the address
        // screens return.
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("ura.userId", mUserCache.mUser.id);
        httpParms.add("ura.token", mUserCache.mUser.token);

        mTask.asyncHttpPostTask("https://shop.example:8888/store2/ssl/mobile!getReciveAddress.action",
                httpParms, new HttpGsonResponseListener() {

                    @Override
                    public void onSucceed(Object data) {
                        // The response body is parsed into a DeliveryAddress; a null result shows
                        // the tip that asks the user to set an address.
                        mAddress = mGson.fromJson(data.toString(), DeliveryAddress.class);
                        if (mAddress != null) {
                            mAddressUserNameTv.setText(getString(R.string.order_address_user, mAddress.getName()));
                            mAddressUserPhoneTv.setText(mAddress.getPhone());
                            mAddressTv.setText(getString(R.string.order_address, mAddress.getAddress()));
                        }else {
                            showNoAddressTip();
                        }
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        // status 2: the user has no delivery address yet
                        if (status == 2) {
                            showNoAddressTip();
                        } else {
                            // Any other failure status just shows the server's message, and
                            // mAddress keeps its previous value.
                            showMessage(message);
                        }
                    }
                });
    }

}
