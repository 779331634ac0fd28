// Stand-in for the framework: JDBC connections by name, from the settings "db.<name>.url", ".user"
// and ".password" ("default" for an empty or missing name).
package cn.rensaza.common.dao.ds;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectFactory {
    private static final ConnectFactory instance = new ConnectFactory();
    private final ConcurrentHashMap<String, DbConnection> connections = new ConcurrentHashMap<>();

    public static ConnectFactory getInstance() {
        return instance;
    }

    public DbConnection getConnection(String dbName) {
        String name = dbName == null || dbName.isEmpty() ? "default" : dbName;
        return connections.computeIfAbsent(name, DbConnection::new);
    }

    /** One connection, kept open and handed out again; opened anew when it was closed. */
    public static class DbConnection {
        private final String name;
        private Connection connection;

        DbConnection(String name) {
            this.name = name;
        }

        public synchronized Connection getConnection() throws TxnDataException {
            Config config = Config.getInstance();
            try {
                if (connection == null || connection.isClosed()) {
                    connection = DriverManager.getConnection(config.getValue("db." + name + ".url"),
                            config.getValue("db." + name + ".user"), config.getValue("db." + name + ".password"));
                }
                return connection;
            } catch (SQLException e) {
                throw new TxnDataException("db01:数据库连接错误", "打开数据库[" + name + "]时错误", e);
            }
        }
    }
}
