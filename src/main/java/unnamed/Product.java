package unnamed;

import java.util.Vector;

/**
 * Tree node for programs or products; children holds further Product nodes.
 */
public final class Product {
	public byte type = -1;//节点类型
	
	public String code = "";//节目或产品编码
	public String imageUrl = "";//图片挂角码
	public String name = "";//节目或产品名称
	public String price = "";//节目或产品价格
	public String description = "";//节目或产品描述

	public String feeDescription = "";//产品资费描述
	public String discountDescription = "";//产品优惠描述

	public int sortOrder = 0;//节目或产品的排序序号
	public String validity = "";//产品有效期
	public byte category = 0;//节目类型标识
	
	public int pageNo = 1;//节目所在页码
	public int pageCount = 1;//节目总页码数

	public String tag = "";
	public String remark = "";
	public byte orderStatus = 0;//终端用户订购状态
	public String extra = "";//扩展字段
	
	public boolean visible = true;//节点是否显示
	public String icon = "";//节点图标URL
	public String link = "";//下级节点XML所在URL
	public byte level = 1;//节点级别
	public byte flag = 0;//节点标识
	public String summary = "";//摘要
	
	public Vector children = new Vector();//下级节点

	public final void addChild(Product product) {
		children.addElement(product);
	}

	public final Product getChild(int i) {
		// Throws ArrayIndexOutOfBoundsException when i is outside 0..children.size()-1.
		return (Product) children.elementAt(i);
	}

}
