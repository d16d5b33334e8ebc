/*
 * Sends recommendations from a programme's details, with the phone book read from a vCard file the
 * test writes before the program starts. The tests run in name order in one CommendScene, so each
 * continues from the focus the last one left. The count of recommendations the server received
 * carries from one test to the next.
 */
package com;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravotix.CommendScene;
import com.bravotix.MainMenuScene;
import com.bravotix.ProgInfoScene;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.InputView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;

/** Recommending a programme to friends, with numbers typed or taken from the phone book. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommendTest {
	@BeforeClass
	public static void start() throws Exception {
		// Four cards: 王小明 has a nickname and two numbers, 张伟 only a structured N name, and 赵老师 no
		// number; the rows asserted below show each case.
		File book = File.createTempFile("contacts", ".vcf");
		book.deleteOnExit();
		Files.write(book.toPath(), ("BEGIN:VCARD\nFN:王小明\nNICKNAME:小明\nTEL:13900000001\nTEL:01088880001\nEND:VCARD\n"
				+ "BEGIN:VCARD\nFN:李华\nTEL:13900000002\nEND:VCARD\nBEGIN:VCARD\nN:张;伟;;;\nTEL:13900000003\nEND:VCARD\n"
				+ "BEGIN:VCARD\nFN:赵老师\nEND:VCARD\n").getBytes(StandardCharsets.UTF_8));
		// Set before Phone.start, so the program's phone book opens this file.
		System.setProperty("pim.contacts", book.getPath());
		Phone.serve();
		Phone.start();
		Phone.waitForScene(MainMenuScene.class);
	}

	@Test
	public void a_recommendFromProgrammeSendsItsDescriptionToEachNumber() throws Exception {
		// Three steps right from 新闻资讯 reach 纪录片：山河, fourth in the carousel.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		Phone.waitForScene(ProgInfoScene.class);
		Phone.option("commend");
		Phone.waitForScene(CommendScene.class);
		String words = "用镜头记录祖国的壮丽山河，本片免费观看。";
		assertEquals(words, ((InputView) Phone.item("inputContent")).getText());
		Phone.press(Phone.FIRE);
		// Numbers are split by #; two numbers give two sends.
		Phone.type("13800000001#13800000002");
		Phone.press(Phone.DOWN);
		// Two steps down from the numbers field reach the control that FIRE sends from.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.tip("推荐短信已发送给2位好友");
		assertEquals(2, Phone.server.recommendations.size());
		// Each recommendation is an array whose entries 2 and 3 are the text and one number; the
		// second array holds the second number.
		assertEquals(words + " 13800000002", Phone.server.recommendations.get(1)[2] + " " + Phone.server.recommendations.get(1)[3]);
	}

	@Test
	public void b_phoneBookCopiesCheckedNumbersIntoTheNumbersField() throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		// The phone book's rows are the third item of the view that the left soft key opened.
		ListView rows = (ListView) TheCanvas.getCurrentView().items.elementAt(2);
		Phone.waitFor("the contacts", () -> !rows.items.isEmpty() && TheCanvas.getCurrentView().getLeftButton().isVisible());
		StringBuilder shown = new StringBuilder();
		for (Object row : rows.items) {
			shown.append(((ListItem) row).getLabel()).append(' ').append(((ListItem) row).getDeskCribe()).append(';');
		}
		// One row per number: the nickname wins over FN, N's parts are joined, and the card
		// without TEL gives no row.
		assertEquals("小明 13900000001;小明 01088880001;李华 13900000002;张伟 13900000003;", shown.toString());
		// Checks row 0, then row 2, then checks and unchecks row 3; the left soft key copies the
		// checked numbers joined by #.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("13900000001#13900000002", ((InputView) Phone.item("inputMobile")).getText());
	}

	@Test
	public void c_emptyNumbersFieldSendsNothingAndSaysSo() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Clears the field the phone book had filled.
		Phone.type("");
		assertEquals("", ((InputView) Phone.item("inputMobile")).getText());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.tip("手机号或内容为空");
		// Still the two from the first test, so nothing was sent.
		assertEquals(2, Phone.server.recommendations.size());
	}
}
