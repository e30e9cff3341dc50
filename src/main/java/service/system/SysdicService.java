package service.system;

import cn.torlezo.service.ParentService;

/**
 * 系统字段字典
 */
public class SysdicService extends ParentService {


}
