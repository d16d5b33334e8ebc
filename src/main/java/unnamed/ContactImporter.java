/*
 * A background thread that walks every PIM contact list and turns each contact into a CheckItem,
 * labelled with a display name and subtitled with the first phone number, appended to the owning
 * RecommendScene's friendList. After all lists are read, the scene's sendProgress label shows a
 * no-contacts message when friendList is empty and is hidden otherwise. An exception outside the
 * per-field lookups ends the import and is logged, and items added before it stay in the list.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

final class ContactImporter
    extends Thread {

  private RecommendScene contactStore;

  ContactImporter(RecommendScene parentForm) {
    this.contactStore = parentForm;
  }

  public final void run() {
    try {
      // read the contacts of every contact list
      String[] lists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
      for (int k = 0; k < lists.length; k++) {
        // Open a Contact List   
        ContactList clist = (ContactList) PIM.getInstance().
            openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, lists[k]);
        for (Enumeration e = clist.items(); e.hasMoreElements(); ) {
          // Get a Contact  
          Contact con = (Contact) e.nextElement();
          // The name is chosen by fallback: nickname, then formatted name, then the structured
          // name parts joined with no separator, each step running only when the previous one left
          // the name null or blank.
          String contactName = "";
          if (clist.isSupportedField(Contact.NICKNAME)) {
            try {
              contactName = con.getString(Contact.NICKNAME, 0);
            }
            catch (Exception ex) {}
          }
          //如果没有昵称，搜索姓名
          if (contactName == null || contactName.trim().length() < 1) {
            if (clist.isSupportedField(Contact.FORMATTED_NAME)) {
              try {
                contactName = con.getString(Contact.FORMATTED_NAME, 0);
              }
              catch (Exception ex2) {}
            }
          }

          //如果还是没有，搜索结构化名字
          if (contactName == null || contactName.trim().length() < 1) {
            if (clist.isSupportedField(Contact.NAME)) {
              String[] name = {
                  ""};
              try {
                name = con.getStringArray(Contact.NAME, 0);
              }
              catch (Exception ex1) {}
              if (name != null) {
                for (int i = 0; i < name.length; i++) {
                  // Parts that are null or the literal text NULL in any letter case are skipped,
                  // so parts "Li" and "Wei" yield the name "LiWei".
                  if (name[i] != null &&
                      !name[i].trim().toUpperCase().equals("NULL")) {
                    contactName = contactName + name[i];
                  }
                }
              }
            }
          }

          String contactTel = "";
          try {
            if (clist.isSupportedField(Contact.TEL)) {
              contactTel = con.getString(Contact.TEL, 0);
            }
            else {
              // A list that does not support the TEL field adds no items, because every contact in
              // it is skipped here.
              continue;
            }
          }
          catch (Exception ex6) {

          }
          String mobilestr = "";
          if (contactName != null && contactName.length() > 0) {
            mobilestr = contactName + ":";
          }
          mobilestr += contactTel;
          GameCanvas.log(mobilestr);

          CheckItem f = new CheckItem();
          f.setLabel(contactName);
          f.setSubText(contactTel);
          f.setData((Object) "tel");
          f.setIcon(RecommendScene.getCheckedImage(contactStore));
          this.contactStore.friendList.add(f);
        }
        clist.close();
      }

      if (this.contactStore.friendList.items.size() < 1) {
        this.contactStore.sendProgress.setLabel("通讯录中无联系人");
        this.contactStore.sendProgress.setVisible(true);
      }
      else {
        this.contactStore.sendProgress.setLabel("");
        this.contactStore.sendProgress.setVisible(false);
      }
    }
    catch (Exception ex) {
      GameCanvas.log("通讯录Err：" + ex.toString());
      ex.printStackTrace();
    }

  }

}
