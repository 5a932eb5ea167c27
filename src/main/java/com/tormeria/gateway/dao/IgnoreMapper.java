/*
 * MyBatis mapper with inline SQL over the gateway_ignore table. Reads by status or by name are
 * limited to one app_code, so apps sharing the table see only their own rows, while the id-based
 * get, update and delete act on any row.
 */
package com.tormeria.gateway.dao;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * @Description 跳过token认证的URL和IP表
 */
@Mapper
public interface IgnoreMapper {

    @Select("select name from gateway_ignore where status = #{status} and app_code = #{appCode}")
    List<String> getAll(Integer status, String appCode);

    @Select("select * from gateway_ignore where status = #{status} and app_code = #{appCode}")
    List<IgnoreVo> getListByStatus(Integer status, String appCode);

    @Select("select * from gateway_ignore where id = #{id}")
    IgnoreVo getById(Long id);

    /**
     * Matches the name whatever its status; more than one matching row makes MyBatis throw, since
     * a single object is returned.
     */
    @Select("select * from gateway_ignore where name = #{name} and app_code = #{appCode}")
    IgnoreVo getByName(String name, String appCode);

    @Delete("delete from gateway_ignore where id = #{id}")
    void delete(Long id);

    @Update("update gateway_ignore set name = #{name} where id = #{id}")
    void update(Long id, String name);

    @Insert("insert into gateway_ignore (name, status, app_code) values (#{name}, #{status}, #{appCode})")
    void insert(IgnoreVo ignoreVo);
}
