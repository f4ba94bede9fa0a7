/*
 * Builds receipt print jobs for the "iboxpay_print" system printer and tracks whether printing is
 * still in progress. Callers create an instance, set the public order, amount and discount fields,
 * then call print, printService or printTodayBill. These assemble PrintJobInfo items through
 * createPrint, createPrintCustomer or createTodayPrint, with printCommon supplying the shared
 * body. The two callbacks reset isPrintEnd when the printer reports a status, and isPrintFinish
 * lets the UI refuse a new job while one is running; destory must come last.
 */
package com.meltara.app.morning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.GraphParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;
import com.meltara.app.morning.R;
import com.meltara.app.morning.view.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印工具类
 *
 */
public class PrintUtil {

	/**
	 * Canvas size for the header bitmap used by every receipt layout. It is public and non-final,
	 * so a change affects all later jobs.
	 */
	public static int PRINT_BITMAP_HEIGHT = 100;
	public static int PRINT_BITMAP_WIDTH = 350;

	/** 订单号 */
	public String orderNo = "";
	/** 交易总额 */
	public String totalMoney = "";
	/** 实收金额 */
	public String realityMoney = "";
	/** 交易时间 */
	public String time = "";

	/** 标志打印模块是否空闲 */
	public boolean isPrintEnd = true;

	/** 优惠信息 */
	public List<String> printlists;

	/** 商户名称 */
	private String merchantName = "";

	/** 交易类型 */
	public String type = "用户付款";

	/** 会员余额 */
	public String memberBalance = "";

	/** 登录账号名称 */
	private String username = "";

	/** 今日交易所得的钱 */
	public String todayMoney = "";
	/** 今日交易笔数 */
	public String todayOrderCount = "";

	/** 打印机管理类 */
	public PrintManager printManager;
	/**
	 * Header image drawn at the top of each receipt; it is decoded once in the constructor and
	 * recycled by destory.
	 */
	private Bitmap bitmap;
	/**
	 * Copy flags are read from settings only by the two-argument constructor. The one-argument
	 * constructor leaves both false, so print then takes its final branch and prints only the
	 * merchant copy.
	 */
	private boolean isPrintMerchant;
	private boolean isPrintCustomer;
	/**
	 * Created on the constructing thread, so that thread needs a Looper. print uses it to delay
	 * the merchant copy, and mTaskCallback clears its pending runnables.
	 */
	private Handler handler;

	/**
	 * 使用默认图片的构造函数
	 *
	 * @param context
	 */
	public PrintUtil(Context context) {
		// Uses a fixed default image and, unlike the other constructor, does not read username or
		// the copy flags.
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_wechat_pay);
		printlists = new ArrayList<>();
		// Left null when the device has no such service; every print method then does nothing.
		printManager = (PrintManager) context.getApplicationContext()
				.getSystemService("iboxpay_print");
		merchantName = (String) SPUtils.get(context.getApplicationContext(),
				"merchantName", "");
		handler = new Handler();
	}

	/**
	 *
	 * @param context
	 * @param resid
	 *            小票顶部打印的图片资源
	 */
	public PrintUtil(Context context, int resid) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
		printlists = new ArrayList<>();
		printManager = (PrintManager) context.getApplicationContext()
				.getSystemService("iboxpay_print");
		merchantName = (String) SPUtils.get(context.getApplicationContext(),
				"merchantName", "");
		handler = new Handler();

		username = (String) SPUtils.get(context, "username", "");
		isPrintMerchant = (Boolean) SPUtils.get(context, "isPrintMerchant", true);
		isPrintCustomer = (Boolean) SPUtils
				.get(context, "isPrintCustomer", true);

	}

	/**
	 * 打印今日交易情况
	 */
	public void printTodayBill() {
		if (printManager != null) {
			try {
				PrintJobInfo printJobInfo = createTodayPrint();
				// The instance is marked busy only after the job is built, and stays busy until
				// mCustomerCallback reports a status other than 1.
				isPrintEnd = false;
				printManager.printLocaleJob(printJobInfo, mCustomerCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按设置打印客户联和商户联
	 */
	public void print() {
		if (printManager != null) {
			try {
				isPrintEnd = false;
				// With both copies, the customer copy goes first under mTaskCallback and the
				// merchant copy is posted 10000 ms later. If mTaskCallback sees a status other
				// than 0 or 1 before then, it removes the posted runnable and the merchant copy is
				// never printed.
				if (isPrintCustomer && isPrintMerchant) {
					PrintJobInfo printJobInfo = createPrintCustomer();
					printManager.printLocaleJob(printJobInfo, mTaskCallback);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PrintJobInfo printJobInfo = createPrint();
							printManager.printLocaleJob(printJobInfo,
									mCustomerCallback);
						}
					}, 10000);
				} else if (isPrintCustomer) {
					printManager
							.printLocaleJob(createPrintCustomer(),
									mCustomerCallback);
				} else
					printManager.printLocaleJob(createPrint(), mCustomerCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void printService() {
		if (printManager != null) {
			try {
				isPrintEnd = false;
				if (isPrintCustomer && isPrintMerchant) {
					PrintJobInfo printJobInfo = createPrintCustomer();
					printManager.printLocaleJob(printJobInfo, mTaskCallback);
					// Unlike print, this waits by sleeping the calling thread, so mTaskCallback's
					// removal of handler callbacks cannot cancel the merchant copy. Only an
					// interrupt, caught below, skips it.
					Thread.sleep(10000);
					printJobInfo = createPrint();
					printManager.printLocaleJob(printJobInfo, mCustomerCallback);
				} else if (isPrintCustomer) {
					printManager
							.printLocaleJob(createPrintCustomer(),
									mCustomerCallback);
				} else
					printManager.printLocaleJob(createPrint(), mCustomerCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打印今日交易情况
	 *
	 * @return
	 */
	private PrintJobInfo createTodayPrint() {
		// Any exception while adding items is logged, and the job built so far is still returned.
		PrintJobInfo receiptTask = new PrintJobInfo();
		try {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					bitmap, new GraphParams(PRINT_BITMAP_WIDTH,
					PRINT_BITMAP_HEIGHT// 画布的大小
			)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("对账单\n",
					new CharacterParams(0, 0, 2)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"-------------------------------\n",
					new CharacterParams(0, 0, 1)));
			if (!merchantName.equals("")) {
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo("商户名称:"
						+ merchantName + "\n", new CharacterParams()));
			}
			// Printed even when empty, which is the case for instances made with the one-argument
			// constructor.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("账号名称:"
					+ username + "\n", new CharacterParams()));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			receiptTask
					.addPrintItemJobTask(new PrintItemJobInfo(
							"打印时间:"
									+ sdf.format(System.currentTimeMillis())
									+ "\n", new CharacterParams()));
			// todayMoney and todayOrderCount must be set by the caller before printTodayBill;
			// otherwise these lines print with empty values.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("今日交易实收:"
					+ todayMoney + "\n", new CharacterParams()));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("今日交易笔数:"
					+ todayOrderCount + "\n", new CharacterParams()));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"-------------------------------\n\n\n",
					new CharacterParams(0, 0, 1)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("   \n",
					new CharacterParams()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiptTask;
	}

	/**
	 * 只打印商户联
	 *
	 * @return
	 */
	private PrintJobInfo createPrint() {
		PrintJobInfo receiptTask = new PrintJobInfo();
		try {
			// 打印商户联
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					bitmap, new GraphParams(PRINT_BITMAP_WIDTH,
					PRINT_BITMAP_HEIGHT// 画布的大小
			)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"商户联\n", new CharacterParams(0, 0, 2)));
			printCommon(receiptTask);
			// The merchant copy adds signature, remark and confirmation lines after the shared
			// body, while the customer copy adds only the remark line.
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("持卡人签名:"
					+ "\n\n\n", new CharacterParams()));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("备注:"
					+ "\n", new CharacterParams()));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"本人确认以上交易:" + "\n", new CharacterParams()));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"-------------------------------\n\n\n",
					new CharacterParams(0, 0, 1)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("   \n",
					new CharacterParams()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiptTask;
	}

	/**
	 * 只打印客户联
	 *
	 * @return
	 */
	private PrintJobInfo createPrintCustomer() {
		PrintJobInfo receiptTask = new PrintJobInfo();
		try {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					bitmap, new GraphParams(PRINT_BITMAP_WIDTH,
					PRINT_BITMAP_HEIGHT// 画布的大小
			)));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"客户联\n", new CharacterParams(0, 0, 2)));
			printCommon(receiptTask);
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("备注:"
					+ "\n", new CharacterParams()));

			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"-------------------------------\n\n\n",
					new CharacterParams(0, 0, 1)));
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("   \n",
					new CharacterParams()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiptTask;
	}

	/**
	 * Shared body of both copies, in a fixed order: merchant name if set, order number on its own
	 * line, type, total if set, actual amount, balance if set and time. The discount block follows
	 * only when printlists has entries.
	 */
	private void printCommon(PrintJobInfo receiptTask) {
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"-------------------------------\n", new CharacterParams(0,
				0, 1)));

		if (!merchantName.equals("")) {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("商户名称:"
					+ merchantName + "\n", new CharacterParams()));
		}
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo("商户订单号:"
				+ "\n", new CharacterParams()));
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(orderNo
				+ "\n", new CharacterParams()));
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo("交易类型:" + type
				+ "\n", new CharacterParams()));

		if (!totalMoney.equals("")) {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("订单金额:"
					+ totalMoney + "\n", new CharacterParams()));
		}
		// Unlike the total and balance lines, the actual amount and time are printed even when
		// empty.
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo("实收金额:"
				+ realityMoney + "\n", new CharacterParams()));
		if (!memberBalance.equals("")) {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo("会员卡余额:"
					+ memberBalance + "\n", new CharacterParams()));
		}

		receiptTask.addPrintItemJobTask(new PrintItemJobInfo("交易时间:" + time
				+ "\n", new CharacterParams()));
		int length = printlists.size();
		if (length > 0) {
			receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
					"------------折扣信息------------\n", new CharacterParams(
					0, 0, 1)));
			for (int i = 0; i < length; i++) {
				receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
						printlists.get(i) + "\n", new CharacterParams()));
			}
		}
		receiptTask.addPrintItemJobTask(new PrintItemJobInfo(
				"-------------------------------\n", new CharacterParams(0,
				0, 1)));

	}

	/**
	 * Callback for the first of two copies. Any status other than 0 or 1 ends the busy state and
	 * cancels the delayed merchant copy posted by print.
	 */
	private IPrintJobStatusCallback mTaskCallback = new IPrintJobStatusCallback.Stub() {

		@Override
		public void onPrintJobStatusChange(int status, String taskid)
				throws RemoteException {
			Log.e("status:", "status" + status);
			if (status != 1 && status != 0) {
				isPrintEnd = true;
				handler.removeCallbacksAndMessages(null);
			}
		}
	};

	/**
	 * Callback for the final or only job. Any status other than 1 clears the busy flag, so
	 * isPrintEnd stays false while the printer keeps reporting status 1.
	 */
	private IPrintJobStatusCallback mCustomerCallback = new IPrintJobStatusCallback.Stub() {

		@Override
		public void onPrintJobStatusChange(int status, String taskid)
				throws RemoteException {
			Log.e("status:", "status" + status);
			if (status != 1) {
				isPrintEnd = true;
			}
		}
	};

	/**
	 * After this the bitmap is recycled and handler is null, so no print or job-building method
	 * may be called again on this instance.
	 */
	public void destory() {
		bitmap.recycle();
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * 未打印完毕时提示正在打印中
	 *
	 * @param context
	 * @return
	 */
	public boolean isPrintFinish(Context context) {
		// Shows a notice dialog when busy and returns the flag, so a caller can use the result to
		// avoid starting another job.
		if (!isPrintEnd) {
			DialogFactory dialog = new DialogFactory();
			dialog.getDialog(context, "正在打印中...", "确定", null);
		}
		return isPrintEnd;
	}

}
