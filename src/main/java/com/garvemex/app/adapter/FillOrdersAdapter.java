/*
 * Binds one list row per passenger map in data, each with a name label, three spinners (ticket
 * type, travelling with a child, insurance premium) and a delete icon, and keeps a running order
 * total in orMoney. Each spinner listener writes the chosen label back into the row's map, then
 * finds the matching TOrderPassenger by comparing the map's "id" with getTopId and updates its
 * ticket type, child flag or premium. Ticket and insurance changes adjust orMoney by subtracting
 * the old amount and adding the new one. The delete dialog subtracts the removed passenger's
 * ticket price plus premium and decrements size. showTotal then writes size and orMoney into the
 * hosting FillOrdersActivity, so the context must be that activity.
 */
package com.garvemex.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.activity.FillOrdersActivity;
import com.garvemex.app.bean.InsuranceInfo;
import com.garvemex.app.bean.SpinnerItem;
import com.garvemex.app.bean.TOrderPassenger;
import com.garvemex.app.widget.CustomerSpinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 填写订单activity的listview适配器类
 */
public class FillOrdersAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call; the listeners created there never read it and work through
	 * the view or dialog they are handed.
	 */
	FillOrdersAdapter.ViewHolder holder = null;
	private List<Map<String, Object>> data;
	private Context mContext;
	private boolean banPiao;
	private boolean isXsp;
	/**
	 * Ticket count shown by showTotal; the constructor multiplies price by it and each confirmed
	 * delete lowers it by one.
	 */
	private int size;
	private List<TOrderPassenger> passengers;
	/**
	 * Replaced in the constructor, then changed only by difference updates, so it stays right only
	 * if every old amount subtracted is one that was added earlier.
	 */
	private BigDecimal orMoney = new BigDecimal("0");


	private BigDecimal price ;
	private BigDecimal halfPrice;
	private BigDecimal studentPrice;

	/**
	 * Written and read within a single insurance selection, carrying the premium being replaced
	 * from the first loop to the second.
	 */
	private String oldInsPrice;
	private String isBx;

	/**
	 * Premium-to-code lookup list scanned by getCode.
	 */
	private List<InsuranceInfo> insMap;

	/**
	 * price, halfPrice and studentPrice are the unit prices for ticket codes "0" (full), "1" (half)
	 * and "2" (student). isBx equal to "1" sets the flag on every insurance option. insMap is
	 * searched by getCode and must not be null.
	 */
	public FillOrdersAdapter(Context context, List<Map<String, Object>> data,
			boolean banPiao, boolean isXsp, int size,
			List<TOrderPassenger> passengers, BigDecimal price,
			BigDecimal halfPrice, BigDecimal studentPrice, String isBx, List<InsuranceInfo> insMap) {
		this.mContext = context;
		this.data = data;
		this.banPiao = banPiao;
		this.isXsp = isXsp;
		this.size = size;
		this.passengers = passengers;
		this.price = price;
		// Starts as if every passenger holds a full-price ticket with no premium: price 40 and
		// size 3 give 120.
		this.orMoney = price.multiply(new BigDecimal(size));
		this.halfPrice = halfPrice;
		this.studentPrice = studentPrice;
		this.isBx = isBx;
		this.insMap = insMap;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: views are looked up once per inflated row and kept in its tag;
		// everything below rebinds on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fill_orders_list_item, null);
			holder.tvPassenger = (TextView) convertView
					.findViewById(R.id.tvPassenger);
			holder.spTicketType = (CustomerSpinner) convertView
					.findViewById(R.id.spTicketType);
			holder.spWithTheChildren = (CustomerSpinner) convertView
					.findViewById(R.id.spWithTheChildren);
			holder.spPassengerInsurance = (CustomerSpinner) convertView
					.findViewById(R.id.spPassengerInsurance);
			holder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDelete);
			convertView.setTag(holder);
		} else {
			holder = (FillOrdersAdapter.ViewHolder) convertView.getTag();
		}
		// 获取子项对象
		String passenger = data.get(position).get("passenger").toString();
		// Each data map needs non-null "passenger", "ticketType", "withTheChildren",
		// "passengerInsurance" and "id" values, or toString throws. The three labels are the
		// row's choices: the listeners below store them, and a rebound row shows them again.
		String ticketType = data.get(position).get("ticketType").toString();
		String withTheChildren = data.get(position).get("withTheChildren")
				.toString();
		String passengerInsurance = data.get(position)
				.get("passengerInsurance").toString();
		holder.tvPassenger.setText(passenger);

		/**
		 * 绑定票种到下拉列表
		 */
		List<SpinnerItem> piaoZhong = new ArrayList<SpinnerItem>();
		// Only the half and student entries take their flag from banPiao and isXsp; the full-fare
		// entry always gets true.
		piaoZhong.add(new SpinnerItem("全票", true));
		piaoZhong.add(new SpinnerItem("半票", banPiao));
		piaoZhong.add(new SpinnerItem("学生票", isXsp));
		this.holder.spTicketType.setList(piaoZhong);
		final ArrayAdapter<SpinnerItem> adapterPiaoZhong = new ArrayAdapter<SpinnerItem>(
				mContext, android.R.layout.simple_spinner_item, piaoZhong);
		this.holder.spTicketType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position1, long id) {
						 // Here position1 is the spinner index, while position is the list row
						 // captured from getView.
						 parent.setSelection(position1);
						 String typePiao =  parent.getSelectedItem().toString();
						 data.get(position).put("ticketType", typePiao);
							String ticketType;
							// Maps the label to the passenger code; any label other than full or
							// half falls to student, code "2".
							if (typePiao.contains("全票")){
								ticketType = "0";
							}else if(typePiao.contains("半票")){
								ticketType = "1";
							}else{
								ticketType = "2";
							}

							// This handler takes its passenger list from the activity, while the
							// insurance and delete handlers use the list given to the constructor.
							List<TOrderPassenger> passengers = ((FillOrdersActivity) mContext).getPassengers();
						BigDecimal piaoPrice = new BigDecimal(0);
						BigDecimal priceOne = new BigDecimal(0);
						for(TOrderPassenger t : passengers){
							if (data.get(position).get("id").toString().equals(t.getTopId())){

								// The old code is priced before it is overwritten, so the swap can
								// remove it: switching half (20) to full (40) with orMoney 120
								// gives 140.
								String code = t.getTicketType();
								if ("0".equals(code)) {//全票
									piaoPrice = price;
								} else if ("1".equals(code)) {//半票
									piaoPrice = halfPrice;
								} else {//学生票
									piaoPrice = studentPrice;
								}
								t.setTicketType(ticketType);
								if ("0".equals(ticketType)) {//全票
									priceOne = price;
								} else if ("1".equals(ticketType)) {//半票
									priceOne = halfPrice;
								} else {//学生票
									priceOne = studentPrice;
								}
								t.setPiaoPrice(priceOne.toString());
								orMoney = orMoney.subtract(piaoPrice).add(priceOne);
								break;
							}
						}
						showTotal();
						}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		this.holder.spTicketType.setAdapter(adapterPiaoZhong);
		// A label not found in the list selects index 0, the full-fare entry.
		this.holder.spTicketType.setSelection(getIndex(piaoZhong, ticketType));

		/**
		 * 绑定有无儿童到下拉列表
		 */
		List<SpinnerItem> youWuErTong = new ArrayList<SpinnerItem>();
		youWuErTong.add(new SpinnerItem("否", true));
		youWuErTong.add(new SpinnerItem("是", true));
		this.holder.spWithTheChildren.setList(youWuErTong);
		ArrayAdapter<SpinnerItem> adapterYouWuErTong = new ArrayAdapter<SpinnerItem>(
				mContext, android.R.layout.simple_spinner_item, youWuErTong);
		this.holder.spWithTheChildren
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position1, long id) {
						parent.setSelection(position1);
						String babyFlag;
						String  haschild = parent.getSelectedItem().toString();
						data.get(position).put("withTheChildren", haschild);
						// "是" becomes baby flag "1" and "否" becomes "0"; no amount changes, so
						// showTotal is not called here.
						if(haschild.contains("是")){
							babyFlag = "1";
						}else{
							babyFlag = "0";
						}

						List<TOrderPassenger> passengers = ((FillOrdersActivity) mContext).getPassengers();
						for(TOrderPassenger t : passengers){
							if (data.get(position).get("id").toString().equals(t.getTopId())){
								t.setPsgBabyFlg(babyFlag);
								break;
							}
						}
						}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		this.holder.spWithTheChildren.setAdapter(adapterYouWuErTong);
		this.holder.spWithTheChildren.setSelection(getIndex(youWuErTong, withTheChildren));

		/**
		 * 绑定旅意险到下拉列表
		 */
		List<SpinnerItem> lvyx = new ArrayList<SpinnerItem>();
		// All four premium options share one flag, set by whether isBx is "1".
		lvyx.add(new SpinnerItem("否", "1".equals(isBx)));
		lvyx.add(new SpinnerItem("3", "1".equals(isBx)));
		lvyx.add(new SpinnerItem("5", "1".equals(isBx)));
		lvyx.add(new SpinnerItem("10","1".equals(isBx)));
		holder.spPassengerInsurance.setList(lvyx);
		ArrayAdapter<SpinnerItem> adapterlvyx = new ArrayAdapter<SpinnerItem>(mContext,android.R.layout.simple_spinner_item, lvyx);
		holder.spPassengerInsurance.setAdapter(adapterlvyx);

		// A new row's label is the "5" premium. A Spinner reports its initial selection to the
		// listener after layout, so each bound row runs the pricing below once with its label.
		holder.spPassengerInsurance.setSelection(getIndex(lvyx, passengerInsurance));

		// The listener is attached after setSelection; as the comment above notes, the initial
		// selection still reaches it after layout.
		holder.spPassengerInsurance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position2, long id) {
				parent.setSelection(position2);
				String insurance = parent.getSelectedItem().toString();
				data.get(position).put("passengerInsurance", insurance);
				String code ;
				// "否" contains none of the digits and gives code "0". Code "1" is only a marker:
				// for a matching passenger it is replaced at once by the premium label itself
				// ("3", "5" or "10").
				if (insurance.contains("3") || insurance.contains("5") || insurance.contains("10")){
	            	code = "1";
				}else{
					code = "0";
				}
				if (passengers.size() > 0) {
					for (int i = 0; i < passengers.size(); i++) {
						if (data.get(position).get("id").toString().equals(passengers.get(i).getTopId())) {
							passengers.get(i).setPsgInsuranceFlg(code);
							if ("1".equals(passengers.get(i).getPsgInsuranceFlg())){
								if (insurance.contains("3")){
									// getCode returns "" when no InsuranceInfo has this premium.
									if (getCode("3") != ""){
									passengers.get(i).setInsTypeCode(getCode("3"));
									}
									// oldInsPrice keeps the previous premium so the running total can
									// swap it for the new one.
									oldInsPrice = passengers.get(i).getInsPrice();
									passengers.get(i).setInsPrice("3");
									passengers.get(i).setPsgInsuranceFlg("3");
									break;
								}if (insurance.contains("5")){
									if (getCode("5") != ""){
									passengers.get(i).setInsTypeCode(getCode("5"));
									}
									oldInsPrice = passengers.get(i).getInsPrice();
									passengers.get(i).setInsPrice("5");
									passengers.get(i).setPsgInsuranceFlg("5");
									break;
								}if (insurance.contains("10")){
									if (getCode("10") != ""){
									passengers.get(i).setInsTypeCode(getCode("10"));
									}
									oldInsPrice = passengers.get(i).getInsPrice();
									passengers.get(i).setInsPrice("10");
									passengers.get(i).setPsgInsuranceFlg("10");
									break;
								}
							}else{
								oldInsPrice = passengers.get(i).getInsPrice();
								passengers.get(i).setInsPrice("0");
								passengers.get(i).setPsgInsuranceFlg("0");
								break;
							}
						}
					}
				}
				// A second pass applies the swap after the first loop has stored the new premium
				// on the matching passenger.
				if (passengers.size() > 0) {
					for (int i = 0; i < passengers.size(); i++) {
						if (data.get(position).get("id").toString().equals(passengers.get(i).getTopId())) {
							// Swap: with orMoney 120, old premium 3 and new premium 10, the
							// result is 120 − 3 + 10 = 127. oldInsPrice must be a numeric string.
							orMoney = (orMoney.subtract(new BigDecimal(oldInsPrice))).add(new BigDecimal(passengers.get(i).getInsPrice()));
						}
					}
				}
				// Every selection, including the one each row reports on first layout, refreshes
				// the total.
				showTotal();

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 删除按钮点击事件
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			// Carries the removed passenger's price and premium from the loop to the subtraction after it.
			String subtract;

			@Override
			public void onClick(View v) {
				// 弹出Dialog
				dialog();
			}

			public void dialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The ticket price comes from the passenger's current ticket code,
								// so the amount removed matches what earlier swaps added: a half
								// ticket at 20 with premium 5 gives 25, and orMoney 145 drops to
								// 120.
								for (int i = 0; i < passengers.size(); i++) {
									if (data.get(position).get("id").toString()
											.equals(passengers.get(i).getTopId())) {
										//获取显示价格
										BigDecimal piaoPrice = new BigDecimal(0);
										String code = passengers.get(i).getTicketType();
										if ("0".equals(code)) {//全票
											piaoPrice = price;
										} else if ("1".equals(code)) {//半票
											piaoPrice = halfPrice;
										} else {//学生票
											piaoPrice = studentPrice;
										}

										subtract = piaoPrice.add(new BigDecimal(passengers.get(i).getInsPrice())).toString();
										// Both size and the passengers list shrink before the
										// total is redrawn, so the count shown matches.
										size -= 1;
										passengers.remove(passengers.get(i));
										break;
									}
								}
								orMoney = orMoney
										.subtract(new BigDecimal(subtract));
								showTotal();
								// The row's id is also removed from the activity's static
								// map_name, keeping it in step with data.
								FillOrdersActivity.map_name.remove(data.get(position).get("id")
										.toString());
								// The row is removed by the position captured at bind time;
								// notifyDataSetChanged rebinds the remaining rows, so their
								// listeners capture their new positions.
								data.remove(position);
								notifyDataSetChanged();
							}

						});
				// Cancel only dismisses the dialog; nothing is changed.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

	/**
	 * 绑定listview控件
	 */
	class ViewHolder {
		private TextView tvPassenger;
		private CustomerSpinner spTicketType;
		private CustomerSpinner spWithTheChildren;
		private CustomerSpinner spPassengerInsurance;
		private ImageView imgDelete;
	}

	//更新总价
	private void showTotal() {
		((FillOrdersActivity) mContext).getTvTotalPrice().setText(Html.fromHtml("总票数:" + size + "<br>  总价:<FONT COLOR='#DB4321'>" + orMoney.toString() + "</FONT>元"));
	}

	/**
	 * Linear scan for the first InsuranceInfo whose PRDPREM equals the premium label, returning
	 * its CODE, or "" when none matches or insMap is empty.
	 */
	private String getCode(String shu){
		String code = "";
		for (InsuranceInfo info:insMap){
			if (shu.equals(info.getPRDPREM())){
				code = info.getCODE();
				break;
			}
		}
		return code;
	}

	/**
	 * Returns the position of the first item whose label equals label, or 0 when none matches.
	 */
	private int getIndex(List<SpinnerItem> list, String label){
		int index = 0;
		for (int i = 0; i < list.size(); i++){
			if (label.equals(list.get(i).toString())){
				index = i;
				break;
			}
		}
		return index;
	}
}
