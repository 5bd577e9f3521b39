/*
 * Checks two layers. The first is the static parse methods, fed hand-written XML wrapped in the
 * meione root element. The second is BaseApplication's calls against the server the tests run on,
 * each made as whichever account user or login last set. The parser tests fix what is read, what
 * is skipped after a refused result and which malformed input becomes an AppException. The server
 * tests make a change through one call and read its effect back through another.
 */
package com.telretor.meione.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.telretor.meione.AppException;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.entity.Order;
import com.telretor.meione.entity.OrderList;
import com.telretor.meione.entity.Product;
import com.telretor.meione.entity.ProductList;
import com.telretor.meione.entity.RelationList;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.entity.TopicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' rules and BaseApplication's calls against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestCase {

	private static InputStream xml(String s) throws Exception {
		// Every reply gets the same meione root element and is encoded as UTF-8, so the Chinese
		// text survives the parse.
		return new ByteArrayInputStream(("<meione>" + s + "</meione>").getBytes("UTF-8"));
	}

	@Test
	public void listReplyKeepsItsItemsAndTheNoticeAfterThem() throws Exception {
		ProductList list = ProductList.parse(xml("<allCount>9</allCount><pageSize>2</pageSize><products>"
				+ "<product><id>3</id><name>面膜</name><price>99.5</price><thumb>t</thumb></product>"
				+ "<product><id>4</id><name>精华</name><price>10</price><thumb/></product></products>"
				+ "<notice><reviewCount>2</reviewCount></notice>"));
		// The notice comes after the products element yet is still read, and a price of 99.5
		// parses as a float.
		assertEquals(2, list.getPageSize());
		assertEquals(2, list.getProductlist().size());
		assertEquals(99.5f, list.getProductlist().get(0).getPrice(), 0f);
		assertEquals(2, list.getNotice().getReviewCount());
	}

	@Test
	public void singleReplyIsReadOnlyAfterAnOkResult() throws Exception {
		// An errorCode of 1 counts as OK, and the fields after the result element are read.
		Product ok = Product.parse(xml("<result><errorCode>1</errorCode><errorMessage>好</errorMessage></result>"
				+ "<id>3</id><name>面膜</name><price>1</price><thumb/>"));
		assertTrue(ok.getValidate().OK());
		assertEquals("面膜", ok.getName());
		// With code 3 the message is kept, but the fields after the result are skipped, which
		// leaves name null.
		Product refused = Product.parse(xml("<result><errorCode>3</errorCode><errorMessage>商品不存在</errorMessage>"
				+ "</result><id>3</id><name>面膜</name>"));
		assertFalse(refused.getValidate().OK());
		assertEquals("商品不存在", refused.getValidate().getErrorMessage());
		assertEquals(null, refused.getName());
	}

	@Test
	public void errorReplyIsNotOkAndBadXmlIsAnAppException() throws Exception {
		// A non-numeric errorCode gives a not-OK result instead of an exception.
		Result res = Result.parse(xml("<result><errorCode>x</errorCode><errorMessage>出错</errorMessage></result>"));
		assertFalse(res.OK());
		try {
			// A reply cut off before its closing tags is an AppException, not a partial result.
			Result.parse(xml("<result><errorCode>1</errorCode>"));
			fail("unclosed reply parsed");
		} catch (AppException expected) {
		}
		// a price that is no number fails the parse as an XML error too
		try {
			ProductList.parse(xml("<products><product><id>3</id><price>九十九</price></product></products>"));
			fail("list with a bad price parsed");
		} catch (AppException expected) {
		}
		try {
			// An empty price element fails the same way as a non-numeric one.
			Product.parse(xml("<result><errorCode>1</errorCode></result><id>3</id><price></price>"));
			fail("product with no price parsed");
		} catch (AppException expected) {
		}
	}

	@Test
	public void accountsAreRegisteredOnceAndLoggedInWithTheirPassword() throws Exception {
		// checkAccount is OK only once the number is registered, and a second registration of that
		// number is refused.
		assertFalse(app.checkAccount("13900000001").OK());
		int uid = user("13900000001");
		assertTrue(app.checkAccount("13900000001").OK());
		assertFalse(app.reg("13900000001", "123456", "123456").getValidate().OK());
		// user leaves the account logged in, with its uid as the login uid.
		assertTrue(app.isLogin());
		assertEquals(uid, app.getLoginUid());
		app.logout();
		// A wrong password fails. Because of the logout before it, nobody is logged in afterwards.
		assertFalse(app.login("13900000001", "654321").getValidate().OK());
		assertFalse(app.isLogin());
	}

	@Test
	public void publishedTopicIsListedAndItsLikesCountedForTheViewer() throws Exception {
		int author = user("13900000002");
		Topic topic = new Topic();
		topic.setForumid(1);
		topic.setSubject("补水心得");
		topic.setBody("多喝水");
		assertTrue(app.pubTopic(topic).OK());
		TopicList list = app.getTopicList(1, 0, true); // page 0 reads as page 1
		// One published topic gives a page size of 1.
		assertEquals(1, list.getPageSize());
		int id = list.getTopiclist().get(0).getId();
		assertEquals("补水心得", list.getTopiclist().get(0).getSubject());

		int fan = user("13900000003");
		assertTrue(app.addFavorite(fan, id, 1).OK());
		// A second like by the same user is refused, so the count stays at 1.
		assertFalse(app.addFavorite(fan, id, 1).OK());
		Topic seen = app.getTopicList(1, 1, true).getTopiclist().get(0);
		// favorite is the topic's like count, and favorited is whether the viewer liked it: the
		// fan sees 1 and 1, the author 1 and 0.
		assertEquals(1, seen.getFavorite());
		assertEquals(1, seen.getFavorited());
		app.login("13900000002", "123456");
		Topic byAuthor = app.getTopicList(1, 1, true).getTopiclist().get(0);
		assertEquals(1, byAuthor.getFavorite());
		assertEquals(0, byAuthor.getFavorited());
		assertEquals(author, byAuthor.getAuthorId());
	}

	@Test
	public void aFollowShowsInBothListsWithTheViewersFlag() throws Exception {
		int star = user("13900000004");
		int fan = user("13900000005");
		// The same relation appears in the fan's list of kind 1, naming the star, and in the
		// star's list of kind 2, naming the fan.
		assertTrue(app.addRelation(fan, star, 2).OK());
		RelationList follows = app.getRelationList(1, true, fan, 1);
		assertEquals(1, follows.getPageSize());
		assertEquals(star, follows.getRelationlist().get(0).objectUid);
		// objectIsFollow is true because the logged-in fan follows the star.
		assertTrue(follows.getRelationlist().get(0).objectIsFollow);
		RelationList fans = app.getRelationList(1, true, star, 2);
		assertEquals(fan, fans.getRelationlist().get(0).objectUid);
		assertTrue(app.delRelation(fan, star, 2).OK());
		// Deleting the relation empties the star's list.
		assertEquals(0, app.getRelationList(1, true, star, 2).getPageSize());
	}

	@Test
	public void anOrderIsListedUnpaid() throws Exception {
		int uid = user("13900000006");
		// The product is the first one on page 1 of the server's catalogue, so the server must
		// hold at least one product.
		int productId = app.getProductList(true, 1).getProductlist().get(0).getId();
		Order order = app.addOrder(productId, 2);
		assertTrue(order.getValidate().OK());
		OrderList orders = app.getOrderList(1, true, uid, 0);
		assertEquals(1, orders.getPageSize());
		assertEquals(order.getOrderId(), orders.getOrderlist().get(0).getOrderId());
		assertEquals(2, orders.getOrderlist().get(0).getQuantity());
		// A new order has status 0 and keeps its quantity of 2.
		assertEquals(0, orders.getOrderlist().get(0).getStatus());
	}

	@Test
	public void aServerThatCannotBeReachedIsAnAppException() throws Exception {
		// With the server stopped, the list call reports the connection failure as an
		// AppException.
		server.stop();
		try {
			app.getTopicList(0, 1, true);
			fail("no server, no list");
		} catch (AppException expected) {
		}
	}
}
