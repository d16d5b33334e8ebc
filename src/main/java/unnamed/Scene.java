package unnamed;

/**
 * 场景切换接口
 */
public interface Scene {
	//获取场景参数
	Object[] getArgs();
	
	//处理返回数据
	void handleData(Object source);
	
	//处理事件消息
	void handleMessage(String text);
}
