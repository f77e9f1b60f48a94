package org.teldanix.engine;

/*-------------------------------------------------------
 * 内容：请求动态数据接口
 *--------------------------------------------------------*/
public interface DynamicEngine {//动态interface
}
