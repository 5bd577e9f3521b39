/*
 * Shows one product's picture pager, name and description, and lets a logged-in user order a
 * chosen quantity. onCreate reads product_id, then initData sets up mHandler before
 * loadProductInfoThread fetches the product on a worker thread and posts it back, so the UI is
 * built on the main thread. The buy button does nothing until pro is loaded. addOrder then creates
 * the order on another thread, and a validated order opens OrderInfoActivity through goPay.
 * Failures reach the user as toasts.
 */
package com.telretor.meione.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.ProductFragmentAdapter;
import com.telretor.meione.entity.Order;
import com.telretor.meione.entity.Product;
import com.telretor.meione.entity.Result;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.widget.LoadingDialog;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ProductActivity extends BaseActivity {

  ProductFragmentAdapter mAdapter;
  
  private Product pro;
  
  private BaseApplication appContext;
  ViewPager mPager;  
  
  private Handler mHandler;
  String [] urlItem = null;
  private int productId;
  private Button mBtnBuy;
  private LoadingDialog loading; 
  private TextView topTxt;
  private TextView tv_product_name;
  private TextView tv_product_desc;
  
  private Button btn_add;
  private Button btn_sub;
  private EditText et_quantity;
  private LinearLayout onBackLinear;
  
  PageIndicator mIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product);   
    appContext = (BaseApplication) getApplication();
    topTxt = (TextView) findViewById(R.id.txt_linear);
    onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
    topTxt.setText(getString(R.string.goods_details));
    onBackLinear.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {			
		finish();
	}
	});
    
    Bundle extras = getIntent().getExtras();
	// -1 marks a missing id and is passed to getProduct unchanged.
	productId =  extras.getInt("product_id",-1); // 默认值为-1
    
    // 加载窗口信息
	initViews();
    initData(); 
  }
  
  @Override
  protected void initViews()
  {
	tv_product_name = (TextView) findViewById(R.id.tv_product_name); 
	tv_product_desc = (TextView) findViewById(R.id.tv_product_desc);
	  
	  //立即下单
	  mBtnBuy = (Button)findViewById(R.id.btnBuy);
	  mBtnBuy.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
            
			// 先登录
			if (!appContext.isLogin())
	        {
	          Intent intent = new Intent(ProductActivity.this,
	              LoginActivity.class);	          
	          intent.putExtra("curLoginType", 0); // 购买
	          startActivity(intent); // 跳转到登陆页
	        }else if (pro != null) { // 商品未加载成功时不下单
	  		//从EditText获取商品数量
	        	int quantity;
	        	try {
	        		// Empty or non-numeric text makes the tap do nothing.
	        		quantity = Integer.valueOf(et_quantity.getText().toString());
	        	} catch (NumberFormatException e) {
	        		return;
	        	}
	        	//创建订单
	        	addOrder(productId,quantity);
	        }
			
		  }
	  });
	  
	  //商品数量
	  et_quantity = (EditText) findViewById(R.id.et_quantity);
	  
	  //商品数量--
	  btn_sub = (Button) findViewById(R.id.btn_sub);
	  btn_sub.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  
			  String str = et_quantity.getText().toString();
			  try {
				  int count = Integer.parseInt(str);
				  // 判断数值
				  if(count > 1) 
				  {
					  count--;
					  et_quantity.setText(String.valueOf(count));
				  }
			  } catch(Exception e) {
			    }          
		  }
	  }); 
	  
	  //商品数量++
	  btn_add = (Button) findViewById(R.id.btn_add);
	  btn_add.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  
			  String str = et_quantity.getText().toString();
			  try {
				  int count = Integer.parseInt(str);
				  count++;
				  et_quantity.setText(String.valueOf(count));
			  } catch(Exception e) {
			    }          
		  }
		});
	  
  }

  @Override
  protected void initEvents()
  {} 
  
  private void addOrder(final int productId,final int quantity) {
  	
  	// 消息处理
  	final Handler _handler = new Handler() {
  	  @Override
  	  public void handleMessage(Message msg) {
  		// what is 1 for a validated order, 0 for a rejected one with its error text, and -1 for an
  		// AppException.
  		if(msg.what ==1){
  			Order order = (Order)msg.obj;
  			if(order != null)
  			{
  				UIHelper.ToastMessage(ProductActivity.this, "下单成功");				
  				goPay(order);
  				// Closes the product page after starting OrderInfoActivity, so going back from
  				// payment skips this page.
  				finish();
  			}
  		}else if(msg.what == 0){
  			UIHelper.ToastMessage(ProductActivity.this, "下单失败："+msg.obj);
  		}else if(msg.what == -1){
  			((AppException)msg.obj).makeToast(ProductActivity.this);
  		}
  	  }
  	};
  	
  	new Thread(){
  	  public void run() {
  		Message msg = new Message();
  	    try {  	      
  	  		// 创建订单
  	  		BaseApplication ac = (BaseApplication) getApplication();
  			Order order = ac.addOrder(productId, quantity);
  			// 验证表单内容
  			Result res = order.getValidate();
  			if(res.OK())
  			{
  				msg.what = 1;  // 成功
  				msg.obj = order;
  			}else
  			{
  				msg.what = 0;  // 失败，返回错误描述
  				msg.obj = res.getErrorMessage();
  			}
  	    } catch (AppException e) {
  		        e.printStackTrace();
  		        msg.what = -1;
  		        msg.obj = e;
  	      }
  	   // Sent after either branch, so the handler sees success, rejection or the caught exception.
  	   _handler.sendMessage(msg);
  	  }
  	}.start();
    }
  
  /**
   * Takes the name and thumbnail from pro, which is always set because the buy button reaches
   * addOrder only when pro is not null; the other values come from the order.
   */
  public void goPay(Order order) {
	    Intent payIn = new Intent(this, OrderInfoActivity.class); 
	    payIn.putExtra("order_pro_name", pro.getName());
	    payIn.putExtra("order_orderid", order.getOrderId());
	    payIn.putExtra("order_productid", order.getProductId());
	    payIn.putExtra("order_quantity", order.getQuantity());
	    payIn.putExtra("order_amount", order.getAmount());
	    payIn.putExtra("order_price", order.getPrice());
	    payIn.putExtra("order_pro_thumb", pro.getThumb());
	    startActivity(payIn);
	  }
  
  private void initData()
  {
	    mHandler = new Handler()
	    {
	      public void handleMessage(Message msg)
	      {
	        // The dialog closes on every outcome.
	        if (loading != null)
	          loading.dismiss();

	        // If getProduct returns null, what is 1 but obj is null, so neither branch runs.
	        // Nothing is shown and pro stays null, which keeps the buy button inactive.
	        if (msg.what == 1 && msg.obj != null)
	        {
	        	    pro = (Product) msg.obj;	
	        	    // 图片地址
	        	    urlItem = new String[] {pro.getPicture_1(), pro.getPicture_2(), pro.getPicture_3()};      

	        	    // 初始化mAdapter
	        	    mAdapter = new ProductFragmentAdapter(getSupportFragmentManager(), urlItem);

	        	    // The pager and indicator are looked up only once the product has loaded.
	        	    mPager = (ViewPager) findViewById(R.id.pager);
	        	    mPager.setAdapter(mAdapter);	

	        	    mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
	        	    mIndicator.setViewPager(mPager);
	        	    tv_product_name.setText(pro.getName());
	        	    tv_product_desc.setText(pro.getDesc());
	        }else if(msg.obj != null){
	          ((AppException) msg.obj).makeToast(ProductActivity.this);
	        }
	      }
	    };
	    // mHandler is assigned above before the fetch starts, so the worker never posts to a null
	    // handler.
	    loadProductInfoThread(false);   
  }
  

  private void loadProductInfoThread(final boolean isRefresh) 
  {
    // A new dialog is created for each load, and mHandler dismisses it.
    loading = new LoadingDialog(this);
    loading.show();    

    new Thread()
    {
      public void run()
      {
        Message msg = new Message();
        try
        {
        //初始化数据
        	BaseApplication ac = (BaseApplication) getApplication();
    		// This local pro shadows the field; the field is set only in mHandler on the main
    		// thread.
    		Product pro = ac.getProduct(productId);
          msg.what = 1;
          msg.obj = pro;
        } catch (AppException e)
        {
          e.printStackTrace();
          msg.what = -1;
          msg.obj = e;
        }
        // Posts to the handler set in initData, with what -1 and the exception, or what 1 and the
        // product, which may be null.
        ProductActivity.this.mHandler.sendMessage(msg);
      }
    }.start();
  }
  
  
}
