/*
 * Executes SQL updates against the DataSource that UtilSettings writes into the package-private
 * static field at startup; until that bean is built the field is null and AddU throws
 * NullPointerException.
 */
package cn.gallatec.ott.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * JDBC工具：在应用自己的数据源上执行SQL
 */
public class DBhelper {

    /**
     * 应用的数据源，启动时由UtilSettings设置
     */
    static DataSource dataSource;

    /**
     * 每次执行时从数据源取连接、用完即还，调用方无需关闭
     */
    public DBhelper() throws SQLException {
    }

    /**
     * 按顺序绑定参数执行增删改语句，返回影响行数
     */
    public int AddU(String sql, String[] params) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Every parameter is bound as a string and JDBC indexes start at 1, so params[0]
                // fills the first placeholder.
                statement.setString(i + 1, params[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            // A SQL failure becomes unchecked; the message carries the statement text but not the
            // bound values.
            throw new IllegalStateException("执行SQL失败：" + sql, e);
        }
    }
}
