package com.file;

/**
 * 文件移动通知接口
 */
public interface FileMoveNotifier {
    /** 表示成功 */
    public static final byte SUCCESS = 0x00;
    /** 表示失败 */
    public static final byte FAIL = 0x01;
    
    /**
     * 设置要处理的文件总数
     * @param total 文件总数
     */
    public void setTotalFiles(int total);
    
    /**
     * 设置当前已处理的文件数
     * @param current 已处理的文件数
     */
    public void setCurrentMoved(int current);
    
    /**
     * 处理结束，通知接收结果
     * @param result 处理结果
     * @param message 处理结果描述
     */
    public void finished(byte result, String message);
}
