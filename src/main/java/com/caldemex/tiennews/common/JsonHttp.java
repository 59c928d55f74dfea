/*
 * Wraps a set of SOAP 1.1 web service operations behind one public method each and returns each
 * reply as a string. Every public method builds a fresh SoapObject for the operation name the
 * caller passes, stores it in the shared request field, adds its arguments as named properties in
 * a fixed order, and then calls SoapHeader. SoapHeader reads request, attaches a header carrying
 * the configured key, posts the envelope to Configs.METHOD_URL and returns the text of the
 * primitive response. Because one method writes request and another reads it, each call must
 * finish before the next one starts on the same instance. Any failure during the exchange yields
 * null.
 */
package com.caldemex.tiennews.common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class JsonHttp {

	/**
	 * Never assigned after its declaration, so every public method passes null into SoapHeader.
	 * The assignment inside SoapHeader writes that method's own parameter, not this field.
	 */
	String result = null;
	/**
	 * Holds the body of the request being built. Each public method replaces it and SoapHeader
	 * reads it, so a second call started on the same instance before the first reaches SoapHeader
	 * would overwrite what the first sends.
	 */
	SoapObject request = null;

	//获取焦点新闻数据（滚动显示）
	public String GetFocusList(String methodName){

		// No properties are added, so the operation named by methodName is called with an empty
		// parameter list. The other no-argument methods below behave the same way and differ only
		// in the name the caller passes.
		request = new SoapObject(Configs.NAMESPACE, methodName); 

		return SoapHeader(result, methodName);

	}

	//获取新闻列表
	public String GetNewsList(String methodName,int sortId, int num, int start){

		// Adds three integer properties in the order sortId, num, start. SoapObject keeps
		// properties in the order they are added, and they are written in that order as child
		// elements of the methodName element. num and start are not checked, so zero or negative
		// values reach the service as given.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("sortId");// 设置属性名称
		// setValue takes an Object, so the int is boxed to Integer. No type is set on any
		// PropertyInfo in this class.
		propertyInfo.setValue(sortId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取相关新闻列表
	public String GetRelateNews(String methodName,int sortId){

		// Sends only sortId, without the num and start pair that GetNewsList adds.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("sortId");// 设置属性名称
		propertyInfo.setValue(sortId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取用户收藏新闻列表
	public String GetCollectList(String methodName,int userid, int num, int start){

		// Has the same three-property shape as GetNewsList, but the first element is named userId
		// and carries the userid argument.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取用户评论新闻列表
	public String GetUserCommentList(String methodName,int userid, int num, int start){

		// Has the same structure as GetCollectList: userId, num and start, in that order. Only the
		// methodName the caller passes tells the two requests apart.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//删除指定用户收藏的指定新闻
	public String DeleteCollect(String methodName,int newsid, int userid){

		// Sends newsId before userId, the same order as the Java parameters.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("userId");// 设置属性名称
		propertyInfo1.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//删除指定评论
	public String DeleteComment(String methodName,int commentid, int userid){

		// Laid out like DeleteCollect, except that the first element is commentId.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("commentId");// 设置属性名称
		propertyInfo.setValue(commentid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("userId");// 设置属性名称
		propertyInfo1.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//发送意见反馈
	public String PostFeedBack(String methodName,String content, String ip){

		// The content argument travels under the element name cont. Element names are taken
		// verbatim from these strings, so renaming a Java parameter changes nothing in the
		// request.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("cont");// 设置属性名称
		propertyInfo.setValue(content);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("ip");// 设置属性名称
		propertyInfo1.setValue(ip);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取符合条件新闻数量
	public String GetNewsCount(String methodName,int sortId){

		// Has one sortId property, the same request shape as GetRelateNews.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("sortId");// 设置属性名称
		propertyInfo.setValue(sortId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取新闻详细
	public String GetNewsDetail(String methodName,int newsId){

		// Sends one newsId. GetNewsDetailWithCollect below adds userId to this same request.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取是否收藏的新闻内容
	public String GetNewsDetailWithCollect(String methodName,int newsId, int userid){

		// Sends newsId first, then userId.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("userId");// 设置属性名称
		propertyInfo1.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//收藏新闻
	public String SetCollect(String methodName,int newsId, int userid){

		// Uses the same two properties in the same order as GetNewsDetailWithCollect and
		// DeleteCollect, so the operation is selected only by methodName.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("userId");// 设置属性名称
		propertyInfo1.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取问卷列表
	public String GetAnswerList(String methodName,int typeId, int num, int start){

		// Sends typeId, num and start in that order, following the paging pattern of the news list
		// methods.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("typeId");// 设置属性名称
		propertyInfo.setValue(typeId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取问卷详情
	public String GetAnswerDetail(String methodName,int answerId, int typeId){

		// Sends answerId, then typeId.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("answerId");// 设置属性名称
		propertyInfo.setValue(answerId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("typeId");// 设置属性名称
		propertyInfo1.setValue(typeId);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取问卷详情(查询)
	public String GetAnswerDetailByPassword(String methodName,int answerId,String password){

		// Sends answerId, then password. The string is added without any check, so a null or empty
		// value goes to the service unchanged.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("answerId");// 设置属性名称
		propertyInfo.setValue(answerId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("password");// 设置属性名称
		propertyInfo1.setValue(password);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//提交问题反馈
	public String PostAnswer(String methodName,int typeId,String name,String phone,String email,String addr,
			String pc,int isOpen,String pwd,String title,String content,String ip){
		// Properties are added in the order name, typeId, phone, email, addr, pc, isOpen, pwd,
		// title, content, ip. This differs from the Java parameter list, where typeId comes first,
		// and the request body follows the added order, not the parameter order.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("name");// 设置属性名称
		propertyInfo.setValue(name);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("typeId");// 设置属性名称
		propertyInfo1.setValue(typeId);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("phone");// 设置属性名称
		propertyInfo2.setValue(phone);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		PropertyInfo propertyInfo3 = new PropertyInfo();
		propertyInfo3.setName("email");// 设置属性名称
		propertyInfo3.setValue(email);// 设置属性值
		request.addProperty(propertyInfo3);// 添加到请求当中

		PropertyInfo propertyInfo4 = new PropertyInfo();
		propertyInfo4.setName("addr");// 设置属性名称
		propertyInfo4.setValue(addr);// 设置属性值
		request.addProperty(propertyInfo4);// 添加到请求当中

		PropertyInfo propertyInfo5 = new PropertyInfo();
		propertyInfo5.setName("pc");// 设置属性名称
		propertyInfo5.setValue(pc);// 设置属性值
		request.addProperty(propertyInfo5);// 添加到请求当中

		PropertyInfo propertyInfo6 = new PropertyInfo();
		// isOpen is an int and is boxed like the other integers. The method does not restrict it
		// to particular values.
		propertyInfo6.setName("isOpen");// 设置属性名称
		propertyInfo6.setValue(isOpen);// 设置属性值
		request.addProperty(propertyInfo6);// 添加到请求当中

		PropertyInfo propertyInfo7 = new PropertyInfo();
		propertyInfo7.setName("pwd");// 设置属性名称
		propertyInfo7.setValue(pwd);// 设置属性值
		request.addProperty(propertyInfo7);// 添加到请求当中

		PropertyInfo propertyInfo8 = new PropertyInfo();
		propertyInfo8.setName("title");// 设置属性名称
		propertyInfo8.setValue(title);// 设置属性值
		request.addProperty(propertyInfo8);// 添加到请求当中

		PropertyInfo propertyInfo9 = new PropertyInfo();
		propertyInfo9.setName("content");// 设置属性名称
		propertyInfo9.setValue(content);// 设置属性值
		request.addProperty(propertyInfo9);// 添加到请求当中

		PropertyInfo propertyInfo10 = new PropertyInfo();
		propertyInfo10.setName("ip");// 设置属性名称
		propertyInfo10.setValue(ip);// 设置属性值
		request.addProperty(propertyInfo10);// 添加到请求当中


		return SoapHeader(result, methodName);

	}

	//问卷评分(answerId-id score-分数)
	public String SetAnswerScore(String methodName,int answerId,int score){

		// Sends answerId, then score. score is passed as given, with no range check here.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("answerId");// 设置属性名称
		propertyInfo.setValue(answerId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("score");// 设置属性名称
		propertyInfo1.setValue(score);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//发送验证码
	public String PostSMS(String methodName,String mobile){

		// Sends the number under the element name mobile, while UserChangeMobile and UserGetPwd
		// send a number under phone.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("mobile");// 设置属性名称
		propertyInfo.setValue(mobile);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取用户属性
	public String GetUserProfile(String methodName,int userid){

		// Sends one userId property, the same shape that GetUserAppCode builds.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//更新用户属性
	public String UpdateUserProfile(String methodName,int userid, String nick,String name, String gender){

		// Adds userId, nick, name and gender in parameter order, with gender sent as a string.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("nick");// 设置属性名称
		propertyInfo1.setValue(nick);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("name");// 设置属性名称
		propertyInfo2.setValue(name);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		PropertyInfo propertyInfo3 = new PropertyInfo();
		propertyInfo3.setName("gender");// 设置属性名称
		propertyInfo3.setValue(gender);// 设置属性值
		request.addProperty(propertyInfo3);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//验证验证码
	public String ValidSMS(String methodName,String mobile, String code){

		// Sends mobile, then code, both strings passed through unchanged.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("mobile");// 设置属性名称
		propertyInfo.setValue(mobile);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("code");// 设置属性名称
		propertyInfo1.setValue(code);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//更新用户新密码(已认证)
	public String UserChangePwd(String methodName,int userid, String password){

		// The password argument is sent under the element name pwd.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("pwd");// 设置属性名称
		propertyInfo1.setValue(password);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取正文底部广告
	public String GetArticleBottomAd(String methodName){

		// Sends no parameters, like GetFocusList.
		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//用户换绑手机(已认证)
	public String UserChangeMobile(String methodName,int userid, String mobile, String code){

		// The mobile argument is sent under the element name phone, followed by code.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("phone");// 设置属性名称
		propertyInfo1.setValue(mobile);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("code");// 设置属性名称
		propertyInfo2.setValue(code);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//找回密码
	public String UserGetPwd(String methodName,String mobile){

		// Sends a single phone element carrying the mobile argument.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("phone");// 设置属性名称
		propertyInfo.setValue(mobile);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//升级检查 
	public String UpdateInstaller(String methodName,String type){

		// Sends one string property named type. updateAppActive builds an identical request.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("type");// 设置属性名称
		propertyInfo.setValue(type);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//用户登录
	public String UserLogin(String methodName,String phone, String password,String loginIp){

		// Sends phone, password and loginIp in that order.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("phone");// 设置属性名称
		propertyInfo.setValue(phone);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("password");// 设置属性名称
		propertyInfo1.setValue(password);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("loginIp");// 设置属性名称
		propertyInfo2.setValue(loginIp);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//用户注册
	public String UserReg(String methodName,String phone, String password,String regIp){

		// Has the same layout as UserLogin, except that the last element is regIp.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("phone");// 设置属性名称
		propertyInfo.setValue(phone);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("password");// 设置属性名称
		propertyInfo1.setValue(password);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("regIp");// 设置属性名称
		propertyInfo2.setValue(regIp);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//用户注册（含推广码）
	public String UserRegByCode(String methodName,String phone, String password,String regIp,String appcode){

		// Sends UserReg's three properties followed by appcode as a fourth.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("phone");// 设置属性名称
		propertyInfo.setValue(phone);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("password");// 设置属性名称
		propertyInfo1.setValue(password);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("regIp");// 设置属性名称
		propertyInfo2.setValue(regIp);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		PropertyInfo propertyInfo3 = new PropertyInfo();
		propertyInfo3.setName("appcode");// 设置属性名称
		propertyInfo3.setValue(appcode);// 设置属性值
		request.addProperty(propertyInfo3);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//获取用户推广码
	public String GetUserAppCode(String methodName,int userId){

		// Sends a single userId, the same shape as GetUserProfile.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//更新用户推广码
	public String UpdateUserAppCode(String methodName,int userId, String appcode){

		// Sends userId, then appcode.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("userId");// 设置属性名称
		propertyInfo.setValue(userId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("appcode");// 设置属性名称
		propertyInfo1.setValue(appcode);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	
	//提交建议
	public String AddAdvice(String methodName,String realname,
			String phone,String con1,String con2,String con3,String con4,
			String con5,String con6,String userIp){
		// Adds nine string properties in parameter order: realname, phone, con1 through con6, then
		// userIp.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("realname");// 设置属性名称
		propertyInfo.setValue(realname);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("phone");// 设置属性名称
		propertyInfo1.setValue(phone);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("con1");// 设置属性名称
		propertyInfo2.setValue(con1);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		PropertyInfo propertyInfo3 = new PropertyInfo();
		propertyInfo3.setName("con2");// 设置属性名称
		propertyInfo3.setValue(con2);// 设置属性值
		request.addProperty(propertyInfo3);// 添加到请求当中

		PropertyInfo propertyInfo4 = new PropertyInfo();
		propertyInfo4.setName("con3");// 设置属性名称
		propertyInfo4.setValue(con3);// 设置属性值
		request.addProperty(propertyInfo4);// 添加到请求当中

		PropertyInfo propertyInfo5 = new PropertyInfo();
		propertyInfo5.setName("con4");// 设置属性名称
		propertyInfo5.setValue(con4);// 设置属性值
		request.addProperty(propertyInfo5);// 添加到请求当中

		PropertyInfo propertyInfo6 = new PropertyInfo();
		propertyInfo6.setName("con5");// 设置属性名称
		propertyInfo6.setValue(con5);// 设置属性值
		request.addProperty(propertyInfo6);// 添加到请求当中

		PropertyInfo propertyInfo7 = new PropertyInfo();
		propertyInfo7.setName("con6");// 设置属性名称
		propertyInfo7.setValue(con6);// 设置属性值
		request.addProperty(propertyInfo7);// 添加到请求当中

		PropertyInfo propertyInfo8 = new PropertyInfo();
		propertyInfo8.setName("userIp");// 设置属性名称
		propertyInfo8.setValue(userIp);// 设置属性值
		request.addProperty(propertyInfo8);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	

	//获取新闻评论数
	public String GetCommentCount(String methodName,int newsid){

		// Sends one newsId property. LikeNews sends the same body under its own method name.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//新闻Like
	public String LikeNews(String methodName,int newsid){

		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}


	//获取新闻评论列表
	public String GetCommentList(String methodName,int newsid,int num, int start){

		// Sends newsId, num and start, the paging pattern of GetNewsList with newsId in place of
		// sortId.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取服务数据
	public String GetServiceData(String methodName){

		// Sends no parameters.
		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//提交新闻评论
	public String AddComment(String methodName,int newsid,int userid,
			String content,String userip){

		// Adds newsId, userId and content, then the address under userIP with a capital IP, unlike
		// userIp in AddAdvice. XML element names are case-sensitive and are sent exactly as
		// written.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("newsId");// 设置属性名称
		propertyInfo.setValue(newsid);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("userId");// 设置属性名称
		propertyInfo1.setValue(userid);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("content");// 设置属性名称
		propertyInfo2.setValue(content);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		PropertyInfo propertyInfo3 = new PropertyInfo();
		propertyInfo3.setName("userIP");// 设置属性名称
		propertyInfo3.setValue(userip);// 设置属性值
		request.addProperty(propertyInfo3);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//获取新闻分类列表
	public String GetAppKindList(String methodName){

		// Sends no parameters. This method and the four that follow differ only in the methodName
		// the caller passes.
		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//获取新闻首页轮播图
	public String GetFocusListByNews(String methodName){

		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//获取首页video轮播图
	public String GetFocusListByVideo(String methodName){

		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//获取互动中心轮播图
	public String GetFocusListByHd(String methodName){

		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}

	//获取启动页广告
	public String GetStartAdv(String methodName){

		request = new SoapObject(Configs.NAMESPACE, methodName); 		
		return SoapHeader(result, methodName);

	}


	//更新应用活跃统计
	public String updateAppActive(String methodName, String type){

		// Sends a single type string, the same shape as UpdateInstaller.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("type");// 设置属性名称
		propertyInfo.setValue(type);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}

	//全文检索
	public String GetNewsListBySearch(String methodName,String key, int num, int start){

		// Adds the search key as a string first, then num and start. An empty key is sent as is.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("key");// 设置属性名称
		propertyInfo.setValue(key);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	//获取热词新闻列表
	public String GetNewsListByLabelId(String methodName,int labelId, int num, int start){

		// Uses labelId in place of key; otherwise the layout matches GetNewsListBySearch.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("labelId");// 设置属性名称
		propertyInfo.setValue(labelId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("num");// 设置属性名称
		propertyInfo1.setValue(num);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		PropertyInfo propertyInfo2 = new PropertyInfo();
		propertyInfo2.setName("start");// 设置属性名称
		propertyInfo2.setValue(start);// 设置属性值
		request.addProperty(propertyInfo2);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	//获取专题新闻
	public String GetNewsTopic(String methodName,int topicId){

		// Sends a single topicId.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("topicId");// 设置属性名称
		propertyInfo.setValue(topicId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	//获取爆料列表
	public String GetRebillionList(String methodName, int num, int start){

		// Sends only num and start, with no filter id, so the paging pair is the whole body.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("num");// 设置属性名称
		propertyInfo.setValue(num);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		PropertyInfo propertyInfo1 = new PropertyInfo();
		propertyInfo1.setName("start");// 设置属性名称
		propertyInfo1.setValue(start);// 设置属性值
		request.addProperty(propertyInfo1);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	//获取爆料详情
	public String GetRebellionInfo(String methodName, int rebellionId){

		// Sends a single rebellionId property.
		request = new SoapObject(Configs.NAMESPACE, methodName); 
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("rebellionId");// 设置属性名称
		propertyInfo.setValue(rebellionId);// 设置属性值
		request.addProperty(propertyInfo);// 添加到请求当中

		return SoapHeader(result, methodName);

	}
	
	

	/**
	 * Sends the prepared request and returns the reply as text. It reads the request field rather
	 * than taking the request as an argument, so callers must set that field first. The result
	 * parameter receives the field's null and is returned unchanged if anything in the try block
	 * throws. methodName is used only to build the SOAPAction.
	 */
	private String SoapHeader(String result,String methodName){
		
		// 构造带认证Key的Soap头
		Element[] header = new Element[1];
		// The outer header element is named by Configs.SOAP_HEADER in the service namespace. It
		// sits in a one-element array because headerOut takes Element[].
		header[0] = new Element().createElement(Configs.NAMESPACE, Configs.SOAP_HEADER);
		// A child element named by Configs.SOAP_TOKEN carries Configs.SOAP_KEY as its text, so
		// every request sent from this class carries the same key.
		Element element = new Element().createElement(Configs.NAMESPACE, Configs.SOAP_TOKEN);
		element.addChild(Node.TEXT, Configs.SOAP_KEY);
		header[0].addChild(Node.ELEMENT, element);
		// 创建SoapSerializationEnvelope 对象，同时指定Soap 版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// headerOut becomes the envelope's Header section, and bodyOut supplies the Body.
		envelope.headerOut = header;
		envelope.bodyOut = request;
		// This switches ksoap2 to the parameter and response encoding used by ASMX services.
		envelope.dotNet = true; // 设置是否调用的是.Net 开发的接口
		envelope.setOutputSoapObject(request);

		envelope.setOutputSoapObject(request);

		// A new transport is created for each call and always points at Configs.METHOD_URL; only
		// the SOAPAction and the body vary between operations.
		HttpTransportSE ht = new HttpTransportSE(Configs.METHOD_URL);
		// ht.call blocks the calling thread until the HTTP exchange finishes or fails. The
		// SOAPAction is the namespace with methodName appended directly and no separator added, so
		// the namespace's trailing slash separates them; for methodName GetNewsList, the action
		// ends in /GetNewsList.
		try {
			// 使用call 方法调用WebService 方法
			ht.call(Configs.NAMESPACE + methodName, envelope);
			// 使用getResponse 方法获取WebService 方法的返回结果。
			SoapPrimitive idResult = (SoapPrimitive) envelope.getResponse();
			// If the cast above meets a complex reply it throws ClassCastException, and if
			// getResponse gave null, toString here throws NullPointerException; both land in the
			// catch below. On success, the primitive's text becomes the return value.
			result = idResult.toString();

		} catch (Exception e) {
			// Every exception is caught and only printed, whether it comes from the network, XML
			// parsing, a SOAP fault raised by getResponse, or the cast. Callers therefore see null
			// rather than an exception.
			e.printStackTrace();
		}

		// Returns the response text on success, otherwise the null that was passed in.
		return result;
	}




}
