package com.gardebex.app.model.base;

/**
 * 运动轨迹页状态筛选列表中的一项(UserTra 只把它作为列表元素类型交给 StatusExpandAdapter)。
 */
public class OneStatusEntity {
}
