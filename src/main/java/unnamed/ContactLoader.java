/*
 * Background thread that reads each contact list on the device through the PIM API and turns every
 * phone number it finds into a ListItemView on the screen's contact panel. It sets the static
 * ContactScreen.loading flag on start and checks it before each contact, so clearing that flag
 * from another thread ends the read early. A contact's display name comes from the nickname, else
 * the formatted name, else the joined name parts. After all lists are read it shows or hides the
 * status label, scrolls the panel to the top and refreshes it. The finally block closes any list
 * still left open.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

class ContactLoader extends Thread {
    private final ContactScreen contactScreen;

    ContactLoader(ContactScreen contactscreen) {
        contactScreen = contactscreen;
    }

    public void run() {
        try {
            ContactScreen.loading = true;
            contactScreen.showLoading();
            // Pauses half a second after the loading view is shown and before any PIM access.
            Thread.sleep(500);

            String[] lists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);

            // 获取多个通信录
            for (int j = 0; j < lists.length; j++) {
                // The open list is kept on the screen rather than in a local variable, so the
                // finally block can close it if an exception escapes mid-read.
                contactScreen.contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY,
                        lists[j]);

                Enumeration items = contactScreen.contactList.items();// 遍历通信录item
                while (items.hasMoreElements()) {
                    // Returning here skips the status-label update and the refresh, but the
                    // finally block still closes the open list.
                    if (!ContactScreen.loading)
                        return;// 停止加载

                    Contact c = (Contact) items.nextElement();
                    String name = "";

                    // Prefer NICK entry
                    // 读取由参与者所使用的一个非正式或绰号
                    if (contactScreen.contactList.isSupportedField(Contact.NICKNAME)) {
                        // A failed nickname read is swallowed, and name stays empty.
                        try {
                            name = c.getString(Contact.NICKNAME, 0);// 别名Nick
                        } catch (Exception exception) {
                        }
                    }

                    // 获得姓名
                    if (name == null || name.trim().length() < 1) {
                        // Reached only when the nickname is null or blank.
                        if (contactScreen.contactList.isSupportedField(Contact.FORMATTED_NAME)) {
                            try {
                                name = c.getString(Contact.FORMATTED_NAME, 0);// 名字Formatted Name
                            } catch (Exception exception) {
                            }
                        }
                    }
                    // 获得姓名各部分
                    if (name == null || name.trim().length() < 1) {
                        if (contactScreen.contactList.isSupportedField(Contact.NAME)) {
                            // Defaults to one empty part, so a failed read appends nothing. Parts
                            // that are null or that read as the literal text NULL, in any case,
                            // are skipped. Other parts are joined with no separator, so Zhang and
                            // San give ZhangSan.
                            String[] tn = {""};
                            try {
                                tn = c.getStringArray(Contact.NAME, 0);// 名
                            } catch (Exception e) {
                            }
                            if (tn != null) {
                                for (int j1 = 0; j1 < tn.length; j1++) {
                                    if (tn[j1] != null && !tn[j1].trim().toUpperCase().equals("NULL"))
                                        name += tn[j1];// 叠加
                                }
                            }
                        }
                    }

                    String number = "";
                    // phone numbers
                    try {
                        // One row is made per TEL value, so a contact with three numbers shows
                        // three times under the same name, and a contact with no number adds no
                        // row. Any exception silently drops the rest of this contact's numbers.
                        if (c.getPIMList().isSupportedField(Contact.TEL)) {
                            int vc = c.countValues(Contact.TEL);// tel号码
                            if (vc > 0) {
                                for (int i = 0; i < vc; i++) {

                                    String numbers = c.getString(Contact.TEL, i);// 号码
                                    ListItemView clvi = new ListItemView();// 自定义控件
                                    clvi.setName(name);// 名称
                                    clvi.setMeasuredText(numbers);// 文本
                                    clvi.setType("tel");
                                    clvi.setSource(ContactScreen.getSource(contactScreen));

                                    contactScreen.contactPanel.addWidget(clvi);// 叠加
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
                contactScreen.contactList.close();// 关闭通信录
                contactScreen.contactList = null;
            }

            // The widget count is checked only after every list is read, so the no-contacts
            // message shows only when no list gave any number.
            if (contactScreen.contactPanel.widgets.size() < 1) {
                contactScreen.statusLabel.setText("通讯录中无联系人");
                contactScreen.statusLabel.setVisible(true);
            } else {
                contactScreen.statusLabel.setText("");
                contactScreen.statusLabel.setVisible(false);
            }

            contactScreen.contactPanel.scrollTo(0, 0);
            contactScreen.refreshView();
        } catch (Exception e) {
            DebugLog.log("通讯录Err：" + e.toString());
            e.printStackTrace();
        } finally {
            // On a normal finish contactList is already null after each list's close, so only an
            // interrupted read is closed here.
            if (contactScreen.contactList != null) {
                try {
                    contactScreen.contactList.close();
                    contactScreen.contactList = null;
                } catch (PIMException pe) {
                }
            }
        }
    }
}
