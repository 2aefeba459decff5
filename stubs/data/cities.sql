-- Source of src/main/assets/cities.db, the city database that CitiesDB copies from the assets on
-- first use (read through DBControl: provinces, cities, the city picker's list, abroad zones and
-- airport cities). Rebuild with:
--   rm -f src/main/assets/cities.db && sqlite3 src/main/assets/cities.db < stubs/data/cities.sql
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

-- 省份 rank 0
CREATE TABLE province_table (id INTEGER PRIMARY KEY, CN TEXT, zone_id INTEGER, parent INTEGER, rank INTEGER);
INSERT INTO province_table (CN, zone_id, parent, rank) VALUES
 ('北京', 1, 0, 0), ('上海', 2, 0, 0), ('广东', 3, 0, 0), ('浙江', 4, 0, 0), ('四川', 5, 0, 0),
 ('陕西', 6, 0, 0), ('福建', 7, 0, 0), ('江苏', 8, 0, 0), ('云南', 9, 0, 0), ('海南', 10, 0, 0),
 ('天津', 11, 0, 0), ('重庆', 12, 0, 0), ('辽宁', 13, 0, 0), ('山东', 14, 0, 0), ('湖北', 15, 0, 0),
 ('河南', 16, 0, 0), ('湖南', 17, 0, 0), ('广西', 18, 0, 0), ('黑龙江', 19, 0, 0);

-- 城市 rank 1, parent = 省份 zone_id
CREATE TABLE city_table (id INTEGER PRIMARY KEY, CN TEXT, zone_id INTEGER, parent INTEGER, rank INTEGER);
INSERT INTO city_table (CN, zone_id, parent, rank) VALUES
 ('北京', 101, 1, 1), ('上海', 201, 2, 1), ('广州', 301, 3, 1), ('深圳', 302, 3, 1), ('珠海', 303, 3, 1),
 ('杭州', 401, 4, 1), ('宁波', 402, 4, 1), ('成都', 501, 5, 1), ('西安', 601, 6, 1), ('厦门', 701, 7, 1),
 ('福州', 702, 7, 1), ('南京', 801, 8, 1), ('苏州', 802, 8, 1), ('昆明', 901, 9, 1), ('丽江', 902, 9, 1),
 ('三亚', 1001, 10, 1), ('海口', 1002, 10, 1), ('天津', 1101, 11, 1), ('重庆', 1201, 12, 1), ('大连', 1301, 13, 1),
 ('沈阳', 1302, 13, 1), ('青岛', 1401, 14, 1), ('济南', 1402, 14, 1), ('武汉', 1501, 15, 1), ('郑州', 1601, 16, 1),
 ('长沙', 1701, 17, 1), ('桂林', 1801, 18, 1), ('哈尔滨', 1901, 19, 1);

-- 城市选择列表（按拼音 en 排序）
CREATE TABLE elong_city (id INTEGER PRIMARY KEY, city_name TEXT, en TEXT, zone_id INTEGER, parent INTEGER, rank INTEGER);
INSERT INTO elong_city (city_name, en, zone_id, parent, rank) VALUES
 ('北京', 'beijing', 101, 1, 1), ('上海', 'shanghai', 201, 2, 1), ('广州', 'guangzhou', 301, 3, 1),
 ('深圳', 'shenzhen', 302, 3, 1), ('珠海', 'zhuhai', 303, 3, 1), ('杭州', 'hangzhou', 401, 4, 1),
 ('宁波', 'ningbo', 402, 4, 1), ('成都', 'chengdu', 501, 5, 1), ('西安', 'xian', 601, 6, 1),
 ('厦门', 'xiamen', 701, 7, 1), ('福州', 'fuzhou', 702, 7, 1), ('南京', 'nanjing', 801, 8, 1),
 ('苏州', 'suzhou', 802, 8, 1), ('昆明', 'kunming', 901, 9, 1), ('丽江', 'lijiang', 902, 9, 1),
 ('三亚', 'sanya', 1001, 10, 1), ('海口', 'haikou', 1002, 10, 1), ('天津', 'tianjin', 1101, 11, 1),
 ('重庆', 'chongqing', 1201, 12, 1), ('大连', 'dalian', 1301, 13, 1), ('沈阳', 'shenyang', 1302, 13, 1),
 ('青岛', 'qingdao', 1401, 14, 1), ('济南', 'jinan', 1402, 14, 1), ('武汉', 'wuhan', 1501, 15, 1),
 ('郑州', 'zhengzhou', 1601, 16, 1), ('长沙', 'changsha', 1701, 17, 1),
 ('桂林', 'guilin', 1801, 18, 1), ('哈尔滨', 'haerbin', 1901, 19, 1);

-- 境外：rank 0 大洲 (id 1-6)，rank 1 国家 (parent = 大洲 zone_id)，rank 2 城市 (parent = 国家 zone_id)
CREATE TABLE zone_abroad (id INTEGER PRIMARY KEY, CN TEXT, zone_id INTEGER, parent INTEGER, rank INTEGER);
INSERT INTO zone_abroad (id, CN, zone_id, parent, rank) VALUES
 (1, '亚洲', 5001, 0, 0), (2, '欧洲', 5002, 0, 0), (3, '美洲', 5003, 0, 0),
 (4, '大洋洲', 5004, 0, 0), (5, '非洲', 5005, 0, 0), (6, '港澳台', 5006, 0, 0),
 (7, '日本', 5101, 5001, 1), (8, '泰国', 5102, 5001, 1), (9, '法国', 5201, 5002, 1),
 (10, '美国', 5301, 5003, 1), (11, '澳大利亚', 5401, 5004, 1), (12, '埃及', 5501, 5005, 1),
 (13, '香港', 5601, 5006, 1), (14, '台湾', 5602, 5006, 1),
 (15, '东京', 5111, 5101, 2), (16, '大阪', 5112, 5101, 2), (17, '曼谷', 5121, 5102, 2),
 (18, '巴黎', 5211, 5201, 2), (19, '纽约', 5311, 5301, 2), (20, '悉尼', 5411, 5401, 2),
 (21, '开罗', 5511, 5501, 2), (22, '香港', 5611, 5601, 2), (23, '台北', 5621, 5602, 2);

-- 机场城市：name 必须是第2列（DBControl.getAirCityByName 读 getString(1)）
CREATE TABLE city_airlines (id INTEGER PRIMARY KEY, name TEXT, code TEXT, ename TEXT, szm TEXT);
INSERT INTO city_airlines (name, code, ename, szm) VALUES
 ('北京', 'PEK', 'Beijing', 'BJS'), ('上海', 'SHA', 'Shanghai', 'SHA'), ('广州', 'CAN', 'Guangzhou', 'CAN'),
 ('深圳', 'SZX', 'Shenzhen', 'SZX'), ('杭州', 'HGH', 'Hangzhou', 'HGH'), ('成都', 'CTU', 'Chengdu', 'CTU'),
 ('西安', 'XIY', 'Xian', 'XIY'), ('厦门', 'XMN', 'Xiamen', 'XMN'), ('昆明', 'KMG', 'Kunming', 'KMG'),
 ('三亚', 'SYX', 'Sanya', 'SYX'), ('南京', 'NKG', 'Nanjing', 'NKG');

-- 航空公司：ContactsStore.getAirNames 读 code、name（机票查询的航空公司选择）
CREATE TABLE airlines (id INTEGER PRIMARY KEY, code TEXT, name TEXT);
INSERT INTO airlines (code, name) VALUES
 ('CA', '中国国际航空'), ('CZ', '中国南方航空'), ('MU', '中国东方航空'), ('HU', '海南航空'), ('MF', '厦门航空');
