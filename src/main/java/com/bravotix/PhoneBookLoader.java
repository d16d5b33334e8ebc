/*
 * Background thread that fills CommendScene's phonelist from every contact list the PIM API
 * reports, while the scene shows its loading progress. Each contact's display name comes from the
 * nickname, then the formatted name, then the joined name parts, and one checkable row is added
 * for each telephone number, with the number as its description. The static
 * CommendScene.phoneBookLoading flag lets the scene stop the loop. After the loop or an exception
 * the thread calls stopPbProgress, and finally closes any list left open.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.item.ListItem;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * 电话簿读取线程
 */
final class PhoneBookLoader extends Thread {
	final CommendScene scene;

	PhoneBookLoader(CommendScene preReadPhoneBookScene) {
		scene = preReadPhoneBookScene;
	}

	public void run() {

		try {
			// Set before the progress is shown; stopPbProgress clears it, and the loop below then
			// returns, leaving the list to be closed in finally.
			CommendScene.phoneBookLoading = true;
			scene.showLoadPbProgress();
			Thread.sleep(500);// 线程睡半秒，显示加载状态

			// Each list is opened read-only in turn and kept on the scene so that finally can
			// close it if the loop ends early.
			String[] pimListNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
			for (int i = 0; i < pimListNames.length; i++) {
				scene.contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST,
						PIM.READ_ONLY, pimListNames[i]);

				Enumeration contactEnum = scene.contactList.items();
				while (contactEnum.hasMoreElements()) {
					// Once stopPbProgress clears the flag the thread returns, keeping the rows
					// added so far.
					if (!CommendScene.phoneBookLoading) {
						return;
					}
					Contact contact = (Contact) contactEnum.nextElement();

					String contactName = "";

					if (scene.contactList.isSupportedField(Contact.NICKNAME)) {
						try {
							contactName = contact.getString(Contact.NICKNAME, 0);
						} catch (Exception eerr) {

						}
					}
					// Falls back to this field only when the earlier one left the name null or
					// blank.
					if ((contactName == null || contactName.trim().length() < 1)
							&& scene.contactList.isSupportedField(Contact.FORMATTED_NAME)) {
						try {
							contactName = contact.getString(Contact.FORMATTED_NAME, 0);
						} catch (Exception eerr) {

						}
					}

					if ((contactName == null || contactName.trim().length() < 1)
							&& scene.contactList.isSupportedField(Contact.NAME)) {
						// Starts as a single empty part so that a failed read adds nothing; parts
						// that are null or read "NULL" in any case are skipped, so {"A", null,
						// "B"} adds "AB".
						String[] str = { "" };
						try {
							str = contact.getStringArray(Contact.NAME, 0);
						} catch (Exception e) {

						}
						if (str != null) {
							for (int j = 0; j < str.length; j++) {
								if (str[j] != null
										&& !str[j].trim().toUpperCase().equals("NULL")) {
									contactName += str[j];
								}
							}
						}
					}

					String tel = "";
					try {
						if (contact.getPIMList().isSupportedField(Contact.TEL)) {
							int size = contact.countValues(Contact.TEL);
							// A contact with two numbers becomes two rows with the same label; an
							// error drops only that contact's remaining numbers.
							if (size > 0) {
								for (int j = 0; j < size; j++) {
									tel = contact.getString(Contact.TEL, j);
									ListItem li = new ListItem();
									li.setLabel(contactName);
									li.setDeskCribe(tel);
									li.setData("tel");
									li.setIcon(scene.img_checked1);
									scene.phonelist.addItem(li);
								}
							}
						}
					} catch (Exception ex2) {
					}
				}

				scene.contactList.close();
				scene.contactList = null;

			}
			// The hint appears only if no rows were added across all lists.
			if (scene.phonelist.items.size() < 1) {

				scene.bookHintItem.setLabel("通讯录中无联系人");
				scene.bookHintItem.setVisible(true);
			} else {
				scene.bookHintItem.setLabel("");
				scene.bookHintItem.setVisible(false);
			}
			scene.phonelist.setCurrentIndex(0, 0);
			scene.stopPbProgress();
		} catch (Exception ex) {
			TheCanvas.addTestInfo("通讯录Err：" + ex.toString());
			ex.printStackTrace();
			scene.stopPbProgress();
		} finally {
			if (scene.contactList != null) {
				try {
					scene.contactList.close();
					scene.contactList = null;
				} catch (PIMException e) {
				}
			}
		}
	}
}
