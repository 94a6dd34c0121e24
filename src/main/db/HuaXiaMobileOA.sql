-- 预置通讯录数据库 assets/HuaXiaMobileOA.db，构建时由 pom 生成（SplashActivity 首次启动时复制）。
-- 只含通讯录两张表（与 DBmodel.Contact / Dept 的 ORMLite 建表语句相同），数据在首次同步时下载；
-- user_version 为0，DatabaseHelper 打开时 onCreate 再建其余的表。
CREATE TABLE `Contact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `userID` INTEGER , `firstName` VARCHAR , `lastName` VARCHAR , `fullName` VARCHAR , `fullPinYinName` VARCHAR , `person_code_mdm` VARCHAR , `deptID` INTEGER , `deptName` VARCHAR , `gender` INTEGER , `userIcon` VARCHAR , `userIconBig` VARCHAR , `jobLevel` INTEGER , `birthday` VARCHAR , `title` VARCHAR , `sign` VARCHAR , `address` VARCHAR , `phone` VARCHAR , `email` VARCHAR , `workPhone` VARCHAR , `status` INTEGER , `isDelete` INTEGER , `deleteTime` VARCHAR , `unavailable` INTEGER , `updateTime` VARCHAR , `zx_id` INTEGER , `orderby` INTEGER );
CREATE TABLE `Department` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `deptID` INTEGER , `deptName` VARCHAR , `parentID` INTEGER , `isDelete` INTEGER , `orderly` INTEGER );
